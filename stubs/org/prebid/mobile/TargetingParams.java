// Stand-in for the Prebid Mobile SDK's TargetingParams, written from how this project calls it.
// The COPPA flag is stored so it can be read back.
package org.prebid.mobile;

public final class TargetingParams {
    private static Boolean subjectToCOPPA;

    private TargetingParams() {
    }

    public static Boolean isSubjectToCOPPA() {
        return subjectToCOPPA;
    }

    public static void setSubjectToCOPPA(Boolean value) {
        subjectToCOPPA = value;
    }
}
