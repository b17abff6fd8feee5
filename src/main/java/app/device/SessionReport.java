/*
 * Holds one report in final fields: version and identity strings, a platform number, and optional
 * session, native payload and exit-info parts. equals compares all eleven fields in declaration
 * order, and hashCode mixes them in the same order, so equal reports hash alike. toString prints
 * every field.
 */
package app.device;

public final class SessionReport extends Report {
    /**
     * sdkVersion, gmpAppId, installationUuid, buildVersion and displayVersion must be non-null,
     * because equals and hashCode call methods on them without null checks.
     */
    public final String sdkVersion;
    public final String gmpAppId;
    public final int platform;
    public final String installationUuid;
    /**
     * This field and appQualitySessionId may be null, and both equals and hashCode handle that
     * case.
     */
    public final String firebaseInstallationId;
    public final String appQualitySessionId;
    public final String buildVersion;
    public final String displayVersion;
    /**
     * The three nested parts may each be null. A null part equals only another null part and
     * hashes as 0.
     */
    public final Session session;
    public final NdkPayload ndkPayload;
    /**
     * Typed as the base class, so the runtime class's own equals decides whether two exit records
     * match.
     */
    public final ExitInfoBase appExitInfo;

    public SessionReport(String sdkVersion, String gmpAppId, int platform, String installationUuid, String firebaseInstallationId, String appQualitySessionId, String buildVersion, String displayVersion, Session session, NdkPayload ndkPayload, ExitInfoBase appExitInfo) {
        this.sdkVersion = sdkVersion;
        this.gmpAppId = gmpAppId;
        this.platform = platform;
        this.installationUuid = installationUuid;
        this.firebaseInstallationId = firebaseInstallationId;
        this.appQualitySessionId = appQualitySessionId;
        this.buildVersion = buildVersion;
        this.displayVersion = displayVersion;
        this.session = session;
        this.ndkPayload = ndkPayload;
        this.appExitInfo = appExitInfo;
    }

    @Override
    public final boolean equals(Object o) {
        String str;
        String str2;
        Session session;
        if (o == this) {
            return true;
        }
        // Null and any object that is not a Report are unequal.
        if (!(o instanceof Report)) {
            return false;
        }
        SessionReport sessionReport = (SessionReport) ((Report) o);
        // Fields are compared in declaration order and the first mismatch stops the chain. Each
        // nullable field follows the rule that null equals only null.
        if (this.sdkVersion.equals(sessionReport.sdkVersion) && this.gmpAppId.equals(sessionReport.gmpAppId) && this.platform == sessionReport.platform && this.installationUuid.equals(sessionReport.installationUuid) && ((str = this.firebaseInstallationId) != null ? str.equals(sessionReport.firebaseInstallationId) : sessionReport.firebaseInstallationId == null) && ((str2 = this.appQualitySessionId) != null ? str2.equals(sessionReport.appQualitySessionId) : sessionReport.appQualitySessionId == null) && this.buildVersion.equals(sessionReport.buildVersion) && this.displayVersion.equals(sessionReport.displayVersion) && ((session = this.session) != null ? session.equals(sessionReport.session) : sessionReport.session == null)) {
            NdkPayload ndkPayload = this.ndkPayload;
            NdkPayload ndkPayload2 = sessionReport.ndkPayload;
            if (ndkPayload != null ? ndkPayload.equals(ndkPayload2) : ndkPayload2 == null) {
                ExitInfoBase exitInfoBase = this.appExitInfo;
                ExitInfoBase exitInfoBase2 = sessionReport.appExitInfo;
                // Delegates to the exit record's equals; for an AppExitInfo that means every exit
                // field, including its trace file and mapping.
                return exitInfoBase != null ? exitInfoBase.equals(exitInfoBase2) : exitInfoBase2 == null;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The first field is XORed with 1000003. After that, the running value is multiplied by
        // 1000003 before each next field's hash is XORed in. platform enters as its raw int, so a
        // platform of 4 simply XORs 4 into the value at that step.
        int hashCode = (((((((this.sdkVersion.hashCode() ^ 1000003) * 1000003) ^ this.gmpAppId.hashCode()) * 1000003) ^ this.platform) * 1000003) ^ this.installationUuid.hashCode()) * 1000003;
        String str = this.firebaseInstallationId;
        int hashCode2 = (hashCode ^ (str == null ? 0 : str.hashCode())) * 1000003;
        String str2 = this.appQualitySessionId;
        int hashCode3 = (((((hashCode2 ^ (str2 == null ? 0 : str2.hashCode())) * 1000003) ^ this.buildVersion.hashCode()) * 1000003) ^ this.displayVersion.hashCode()) * 1000003;
        Session session = this.session;
        // Nullable parts contribute 0, so a report without a session hashes as if that slot held
        // zero, matching equals.
        int hashCode4 = (hashCode3 ^ (session == null ? 0 : session.hashCode())) * 1000003;
        NdkPayload ndkPayload = this.ndkPayload;
        int hashCode5 = (hashCode4 ^ (ndkPayload == null ? 0 : ndkPayload.hashCode())) * 1000003;
        ExitInfoBase exitInfoBase = this.appExitInfo;
        return hashCode5 ^ (exitInfoBase != null ? exitInfoBase.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Missing optional parts print as the text null.
        return "CrashlyticsReport{sdkVersion=" + this.sdkVersion + ", gmpAppId=" + this.gmpAppId + ", platform=" + this.platform + ", installationUuid=" + this.installationUuid + ", firebaseInstallationId=" + this.firebaseInstallationId + ", appQualitySessionId=" + this.appQualitySessionId + ", buildVersion=" + this.buildVersion + ", displayVersion=" + this.displayVersion + ", session=" + this.session + ", ndkPayload=" + this.ndkPayload + ", appExitInfo=" + this.appExitInfo + "}";
    }
}
