package jobs

/** The kinds of job a task can run; the job factory builds one job for each. */
enum class JobType {
    UPDATE_CONFIG, CORE, DOWNLOAD_SPEED, UPLOAD_SPEED, LATENCY, SEND_RESULTS, SEND_DAILY_RESULTS,
    SEND_SINGLE_TASK_RESULT, OPTIONAL_LOCATION, FRESH_LOCATION_OR_WIFI_IP, VALID_LOCATION,
    MANDATORY_LOCATION, UDP, THROUGHPUT_DOWNLOAD, VIDEO, NEW_VIDEO, DAILY, PUBLIC_IP, REFLECTION,
    TRACEROUTE, TRIM_DATABASE_TABLES, LOW_DATA_TRANSFER, SCHEDULER_INFO, THROUGHPUT_UPLOAD,
    THROUGHPUT_SERVER_RESPONSE, FLUSH_CONNECTION_INFO, THROUGHPUT_ICMP, WIFI_SCAN;

    companion object {
        /** The type with this name, or null for a name that is none. */
        @JvmStatic
        fun fromName(name: String): JobType? = entries.firstOrNull { it.name == name }
    }
}
