package dsp

/**
 * The DSP editor dialog's side of the status updates MainActivity receives for a device (given by
 * its control URL).
 */
interface DspListener {
    /**
     * The zone status of the device changed (A/B speakers and the like).
     */
    fun handleUpdate(controlUrl: String?)

    /**
     * The sound program of the device may have changed.
     */
    fun applyDspSelection(controlUrl: String?)
}
