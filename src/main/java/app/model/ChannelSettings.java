/*
 * Mirrors one zone's status reply in fields whose Java names differ from the JSON keys, and
 * exposes each key through a getter and setter pair that reads or writes its backing field.
 * Callers may use either the field or the accessor, because both touch the same storage.
 * usesStabilityLink combines a speaker's model info and sync source to decide on the stability
 * link. hasFlag and isDisabled test bits of the disable mask, and equals compares every declared
 * field.
 */
package app.model;

import app.alexa.FeatureFlags;

/**
 * The status of one zone (zone getStatus). Fields by JSON key: name power, sequence sleep,
 * bandwidth volume, stereo mute, volume max_volume, tag input, region2 sound_program, code
 * surr_decoder_type, selected surround_3d, enabled surround_ai, muted pure_direct, active direct,
 * locked enhancer, top dialogue_level, bottom dts_dialogue_control, padding dialogue_lift, right
 * balance, visible clear_voice, level subwoofer_volume, ready bass_extension, prefix link_control,
 * suffix link_audio_delay, tagline link_audio_quality, loud extra_bass, quiet adaptive_drc, shuffled
 * party_enable, linked contents_display, autoPlay distribution_enable, mask disable_flags, title
 * tone_control mode, rate tone_control bass, depth tone_control treble, summary equalizer mode,
 * width equalizer low, height equalizer mid, left equalizer high, rating audio_out, note
 * restriction, subtitle listening_mode, caption auro_matic_preset, extra auro_matic_strength;
 * frequency (ProgramBase) is response_code.
 */
public final class ChannelSettings extends ProgramBase {

    public String name = null;

    public int sequence = 0;

    public int bandwidth = 0;

    public boolean stereo = false;

    public int volume = 0;


    public String tag = null;

    public String region2 = null;

    public String code = null;

    public boolean muted = false;


    public boolean active = false;

    public boolean locked = false;

    public String title = null;

    public int rate = 0;

    public int depth = 0;

    public String summary = null;


    public int width = 0;

    public int height = 0;

    public int left = 0;

    public int right = 0;


    public int top = 0;

    public int bottom = 0;

    public int padding = 0;

    public boolean visible = false;


    public boolean enabled = false;

    public boolean selected = false;

    public int level = 0;

    public boolean ready = false;


    public String prefix = null;

    public String suffix = null;

    public String tagline = null;

    /**
     * Starts true, unlike the other booleans here. A fresh object therefore reports distribution
     * as enabled through getDistributionEnabled until a setter or a reply clears it.
     */
    public boolean autoPlay = true;


    /**
     * Bit set read by hasFlag and isDisabled. At zero no bit is set, so both return false for any
     * argument.
     */
    public int mask = 0;

    /**
     * Boxed, so it stays null until assigned. In equals a null here renders as the text null,
     * which matches only another null, never true or false.
     */
    public Boolean rating = null;

    public String note = null;

    public boolean loud = false;


    public boolean quiet = false;

    public boolean shuffled = false;

    public boolean linked = false;

    public String subtitle = null;


    public String caption = null;

    public int extra = 0;


    /**
     * Returns false for a null speaker, for a disabled device, and for a speaker lacking model
     * info or a sync source. Otherwise either of the two tests below can return true.
     */
    public static boolean usesStabilityLink(RoomInfo speaker) {
        if (speaker != null && !speaker.device.isDisabled()) {
            StationInfo st = speaker.modelInfo;
            if (st != null && speaker.syncSource != null) {
                // A longitude below 1.15 (1.1 passes, while 1.15 and 1.2 do not) plus the
                // link_control zone feature lets the sync source's prefix decide. Because the
                // literal comes first in the equals call, a null prefix is simply a non-match.
                if (st.longitude < 1.15f && speaker.hasZoneFeature("link_control")) {
                    if ("stability".equals(speaker.syncSource.prefix)) {
                        return true;
                    }
                }
                // Reached when the first test does not return true. The LINK_STABILITY flag alone
                // is enough here, whatever the longitude.
                if (speaker.syncSource.hasFlag(FeatureFlags.LINK_STABILITY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same bit test as hasFlag under another name; both read the mask field set through
     * setDisableFlags.
     */
    public final boolean isDisabled(int flag) {
        return hasFlag(flag);
    }

    public final boolean hasFlag(int mask) {
        // True when any bit of the argument is also set in mask. With mask 5 (binary 101),
        // argument 4 gives 4, so true, and argument 2 gives 0, so false. An argument of 0 gives
        // false.
        return (mask & this.mask) > 0;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof ChannelSettings) {
            ChannelSettings other = (ChannelSettings) object;
            // Because name is a String, every + in this chain is string concatenation, not
            // arithmetic. The chain builds one string from all 41 declared fields in the same
            // order on each side and compares the two strings. The inherited responseCode, region
            // and label are not part of it. A new field must be appended to both halves at the
            // matching position, or equals will ignore it.
            return (name + sequence
                    + bandwidth + stereo + volume + tag + region2 + code + enabled
                    + selected + muted + active + locked + loud + quiet + title + rate + depth
                    + summary + width + height + left + right + top + bottom + padding + visible
                    + level + ready + prefix + suffix + tagline + autoPlay + mask + linked
                    + rating + note + shuffled + subtitle + caption + extra).equals
                    (other.name + other.sequence
                            + other.bandwidth + other.stereo + other.volume + other.tag + other.region2 + other.code
                            + other.enabled + other.selected + other.muted + other.active + other.locked + other.loud
                            + other.quiet + other.title + other.rate + other.depth + other.summary + other.width
                            + other.height + other.left + other.right + other.top + other.bottom + other.padding
                            + other.visible + other.level + other.ready + other.prefix + other.suffix + other.tagline
                            + other.autoPlay + other.mask + other.linked + other.rating + other.note + other.shuffled
                            + other.subtitle + other.caption + other.extra);
        }

        return false;
    }

    /** power ("on" / "standby"), as the speaker settings dialog reads it (toneTimer.value). */
    public final String getValue() {
        // Returns the same name field as getPower, so either read sees a value written by
        // setPower.
        return name;
    }

    /** power ("on" / "standby"), stored in name. */
    public final String getPower() {
        return name;
    }

    public final void setPower(String value) {
        this.name = value;
    }

    /** The input id, stored in tag. */
    public final String getInput() {
        // tag holds the input id. setInput replaces it without checking the value.
        return tag;
    }

    public final void setInput(String value) {
        this.tag = value;
    }

    // The JSON key names (zone getStatus) callers and the demo use.

    public final int getSleep() {
        return sequence;
    }

    public final void setSleep(int value) {
        this.sequence = value;
    }

    public final boolean getMute() {
        // Mute is stored in stereo, not in the field named muted, which backs getPureDirect. Code
        // that reads muted directly gets pure_direct, not mute.
        return stereo;
    }

    public final void setMute(boolean value) {
        this.stereo = value;
    }

    public final int getMaxVolume() {
        // The maximum volume sits in volume. The zone's current volume is in bandwidth, which has
        // no accessor here.
        return volume;
    }

    public final void setMaxVolume(int value) {
        this.volume = value;
    }

    public final String getSoundProgram() {
        return region2;
    }

    public final void setSoundProgram(String value) {
        this.region2 = value;
    }

    public final String getSurrDecoderType() {
        return code;
    }

    public final void setSurrDecoderType(String value) {
        this.code = value;
    }

    public final boolean getSurround3d() {
        return selected;
    }

    public final void setSurround3d(boolean value) {
        this.selected = value;
    }

    public final boolean getSurroundAi() {
        // surround_ai is stored in enabled and surround_3d in selected, and each setter writes
        // only its own field.
        return enabled;
    }

    public final void setSurroundAi(boolean value) {
        this.enabled = value;
    }

    public final boolean getPureDirect() {
        return muted;
    }

    public final void setPureDirect(boolean value) {
        this.muted = value;
    }

    public final boolean getDirect() {
        // direct is in active and enhancer is in locked; neither setter changes the other field.
        return active;
    }

    public final void setDirect(boolean value) {
        this.active = value;
    }

    public final boolean getEnhancer() {
        return locked;
    }

    public final void setEnhancer(boolean value) {
        this.locked = value;
    }

    public final int getDialogueLevel() {
        return top;
    }

    public final void setDialogueLevel(int value) {
        this.top = value;
    }

    public final int getDtsDialogueControl() {
        return bottom;
    }

    public final void setDtsDialogueControl(int value) {
        this.bottom = value;
    }

    public final int getDialogueLift() {
        return padding;
    }

    public final void setDialogueLift(int value) {
        this.padding = value;
    }

    public final int getBalance() {
        // Balance is kept in right. Of the position-named ints, left is the equalizer high band,
        // and top, bottom and padding hold dialogue settings.
        return right;
    }

    public final void setBalance(int value) {
        this.right = value;
    }

    public final boolean getClearVoice() {
        return visible;
    }

    public final void setClearVoice(boolean value) {
        this.visible = value;
    }

    public final int getSubwooferVolume() {
        return level;
    }

    public final void setSubwooferVolume(int value) {
        this.level = value;
    }

    public final boolean getBassExtension() {
        return ready;
    }

    public final void setBassExtension(boolean value) {
        this.ready = value;
    }

    public final String getLinkControl() {
        return prefix;
    }

    public final void setLinkControl(String value) {
        this.prefix = value;
    }

    public final String getLinkAudioDelay() {
        return suffix;
    }

    public final void setLinkAudioDelay(String value) {
        this.suffix = value;
    }

    public final String getLinkAudioQuality() {
        return tagline;
    }

    public final void setLinkAudioQuality(String value) {
        this.tagline = value;
    }

    public final boolean getExtraBass() {
        return loud;
    }

    public final void setExtraBass(boolean value) {
        this.loud = value;
    }

    public final boolean getAdaptiveDrc() {
        return quiet;
    }

    public final void setAdaptiveDrc(boolean value) {
        this.quiet = value;
    }

    public final boolean getPartyEnable() {
        return shuffled;
    }

    public final void setPartyEnable(boolean value) {
        this.shuffled = value;
    }

    public final boolean getContentsDisplay() {
        return linked;
    }

    public final void setContentsDisplay(boolean value) {
        this.linked = value;
    }

    public final boolean getDistributionEnabled() {
        return autoPlay;
    }

    public final void setDistributionEnabled(boolean value) {
        this.autoPlay = value;
    }

    public final int getDisableFlags() {
        // Writing through setDisableFlags changes what hasFlag and isDisabled return, since all
        // three use mask.
        return mask;
    }

    public final void setDisableFlags(int value) {
        this.mask = value;
    }

    public final String getToneMode() {
        // The tone mode is a string in title. Bass and treble below are ints in rate and depth.
        return title;
    }

    public final void setToneMode(String value) {
        this.title = value;
    }

    public final int getBass() {
        return rate;
    }

    public final void setBass(int value) {
        this.rate = value;
    }

    public final int getTreble() {
        return depth;
    }

    public final void setTreble(int value) {
        this.depth = value;
    }

    public final String getEqualizerMode() {
        return summary;
    }

    public final void setEqualizerMode(String value) {
        this.summary = value;
    }

    public final int getEqLow() {
        // Equalizer low, mid and high live in width, height and left, so writing left changes the
        // high band, not balance.
        return width;
    }

    public final void setEqLow(int value) {
        this.width = value;
    }

    public final int getEqMid() {
        return height;
    }

    public final void setEqMid(int value) {
        this.height = value;
    }

    public final int getEqHigh() {
        return left;
    }

    public final void setEqHigh(int value) {
        this.left = value;
    }
}
