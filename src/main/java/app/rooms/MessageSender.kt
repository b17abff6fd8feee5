package app.rooms

/** Receives a finished diagnostics report (StatusReport.listener). */
fun interface MessageSender {
    fun send(report: String)
}
