package com.taltator.addapptr.consent

/**
 * A consent management platform an app hands to [com.taltator.addapptr.ManagedConsent], e.g. [CMPGoogle].
 */
interface CMP
