package refer

import kotlinx.coroutines.Job

object ReportType {
    /** The install referrer request queued at start, while no referrer is stored. */
    var referJob: Job? = null
}
