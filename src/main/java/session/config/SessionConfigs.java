/*
 * An immutable value holder for five session settings, each of which may be null: the enabled
 * flag, sampling rate, restart timeout, cache duration and cache update time. equals, hashCode and
 * toString each cover all five fields in the same order.
 */
package session.config;

import app.rooms.Checks;

public final class SessionConfigs {
    public final Boolean sessionEnabled;
    public final Double sessionSamplingRate;
    public final Integer sessionRestartTimeout;
    public final Integer cacheDuration;
    public final Long cacheUpdatedTime;

    /**
     * The parameters map, in order, to enabled, sampling rate, restart timeout, cache duration and
     * cache updated time.
     */
    public SessionConfigs(
        Boolean bool,
        Double d,
        Integer num,
        Integer num2,
        Long l) {
        this.sessionEnabled = bool;
        this.sessionSamplingRate = d;
        this.sessionRestartTimeout = num;
        this.cacheDuration = num2;
        this.cacheUpdatedTime = l;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Fields are compared one by one with Checks.areEqual, and the first mismatch ends the
        // check.
        return (obj instanceof SessionConfigs) && (
            (Checks.areEqual(sessionEnabled, ((SessionConfigs) obj).sessionEnabled)) &&
            (Checks.areEqual(sessionSamplingRate, ((SessionConfigs) obj).sessionSamplingRate)) &&
            (Checks.areEqual(sessionRestartTimeout, ((SessionConfigs) obj).sessionRestartTimeout)) &&
            (Checks.areEqual(cacheDuration, ((SessionConfigs) obj).cacheDuration)) &&
            (Checks.areEqual(cacheUpdatedTime, ((SessionConfigs) obj).cacheUpdatedTime))
        );
    }

    @Override
    public final int hashCode() {
        Boolean bool = this.sessionEnabled;
        // Uses a 31-multiplier combination in field order, with null counting as 0. For example,
        // all fields null gives 0, and only sessionEnabled = TRUE gives 1231 * 31^4 = 1136854351.
        int hashCode = (bool != null ? bool.hashCode() : 0) * 31;
        Double d = this.sessionSamplingRate;
        int hashCode2 = (((hashCode + (d != null ? d.hashCode() : 0)) * 31)
                + (this.sessionRestartTimeout != null ? this.sessionRestartTimeout.hashCode() : 0)) * 31;
        Integer num = this.cacheDuration;
        int hashCode3 = (hashCode2 + (num != null ? num.hashCode() : 0)) * 31;
        Long l = this.cacheUpdatedTime;
        return hashCode3 + (l != null ? l.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // The text lists every field by name, with null printed for fields that are unset.
        return "SessionConfigs(sessionEnabled=" + this.sessionEnabled + ", sessionSamplingRate=" +
                this.sessionSamplingRate + ", sessionRestartTimeout=" + this.sessionRestartTimeout +
                ", cacheDuration=" + this.cacheDuration + ", cacheUpdatedTime=" + this.cacheUpdatedTime + ")";
    }
}
