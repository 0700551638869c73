package com.taltator.addapptr

/**
 * An app's object that a [BannerRequest] carries along, e.g. to tell its requests apart.
 */
interface BannerRequestDelegate
