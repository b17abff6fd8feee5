/*
 * Holds one process-exit record in final fields and gives it value semantics. Two records are
 * equal when every field matches, and traceFile and buildIdMappingForArch may be null on both
 * sides. hashCode mixes the same fields in the same order, so equal records hash alike, and
 * toString prints all of them.
 */
package app.device;

public final class AppExitInfo extends ExitInfoBase {
    public final int pid;
    /**
     * Must be non-null, because equals and hashCode call methods on it directly, unlike traceFile.
     */
    public final String processName;
    public final int reasonCode;
    public final int importance;
    public final long pss;
    public final long rss;
    public final long timestamp;
    public final String traceFile;
    /**
     * May be null. A null mapping equals only another null mapping and adds 0 to the hash.
     */
    public final BuildIdMapping buildIdMappingForArch;

    public AppExitInfo(int pid, String processName, int reasonCode, int importance, long pss, long rss, long timestamp, String traceFile, BuildIdMapping buildIdMappingForArch) {
        this.pid = pid;
        this.processName = processName;
        this.reasonCode = reasonCode;
        this.importance = importance;
        this.pss = pss;
        this.rss = rss;
        this.timestamp = timestamp;
        this.traceFile = traceFile;
        this.buildIdMappingForArch = buildIdMappingForArch;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Null and any object outside ExitInfoBase return false here.
        if (!(o instanceof ExitInfoBase)) {
            return false;
        }
        AppExitInfo appExitInfo = (AppExitInfo) ((ExitInfoBase) o);
        // Primitives and processName are checked first. The nullable traceFile and mapping are
        // compared only when all of these match.
        if (this.pid == appExitInfo.pid && this.processName.equals(appExitInfo.processName) && this.reasonCode == appExitInfo.reasonCode && this.importance == appExitInfo.importance && this.pss == appExitInfo.pss && this.rss == appExitInfo.rss && this.timestamp == appExitInfo.timestamp) {
            String str = this.traceFile;
            String str2 = appExitInfo.traceFile;
            // Null-safe comparison: two null trace files count as equal, while one null and one
            // set do not.
            if (str != null ? str.equals(str2) : str2 == null) {
                BuildIdMapping buildIdMapping = this.buildIdMappingForArch;
                BuildIdMapping buildIdMapping2 = appExitInfo.buildIdMappingForArch;
                // the backing values of the two mappings are compared
                return buildIdMapping != null ? (buildIdMapping2 != null && buildIdMapping.delegate.equals(buildIdMapping2.delegate)) : buildIdMapping2 == null;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long pss = this.pss;
        long rss = this.rss;
        long timestamp = this.timestamp;
        // Each step XORs a field into the running value and multiplies by 1000003. Longs are
        // folded to an int by XORing their high 32 bits into the low 32; for example, pss
        // 0x1_0000_0002 folds to 2 ^ 1 = 3.
        int hashCode = (((((((((((((this.pid ^ 1000003) * 1000003) ^ this.processName.hashCode()) * 1000003) ^ this.reasonCode) * 1000003) ^ this.importance) * 1000003) ^ ((int) (pss ^ (pss >>> 32)))) * 1000003) ^ ((int) (rss ^ (rss >>> 32)))) * 1000003) ^ ((int) (timestamp ^ (timestamp >>> 32)))) * 1000003;
        String str = this.traceFile;
        // A null trace file contributes 0, which keeps this consistent with equals treating two
        // nulls as equal.
        int hashCode2 = (hashCode ^ (str == null ? 0 : str.hashCode())) * 1000003;
        BuildIdMapping buildIdMapping = this.buildIdMappingForArch;
        return hashCode2 ^ (buildIdMapping != null ? buildIdMapping.delegate.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // String concatenation prints null fields as the text null, and the mapping through its
        // own toString.
        return "ApplicationExitInfo{pid=" + this.pid + ", processName=" + this.processName + ", reasonCode=" + this.reasonCode + ", importance=" + this.importance + ", pss=" + this.pss + ", rss=" + this.rss + ", timestamp=" + this.timestamp + ", traceFile=" + this.traceFile + ", buildIdMappingForArch=" + this.buildIdMappingForArch + "}";
    }
}
