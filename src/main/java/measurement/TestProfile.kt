/*
 * Maps each test size to the server path of its download file and to the byte counts to download
 * and upload. KB and MB are decimal, so 250 * KB is 250,000 bytes.
 */
package measurement

private const val KB = 1_000
private const val MB = 1_000_000

/**
 * Download path (appended to the server URL) and byte counts of each test size. The name gives
 * the sizes in megabytes, download first: TEN_TWO downloads 10 MB and uploads 2 MB.
 */
enum class TestProfile(val downloadUrl: String, val downloadByteCount: Int, val uploadByteCount: Int) {
    MICRO_TEST("/micro", 250 * KB, 100 * KB),
    SMALL_TEST("/small", 1 * MB, 250 * KB),
    MEDIUM_TEST("/medium", 2 * MB, 500 * KB),
    MEDIUM_LARGE_TEST("/medium_large", 3 * MB, 1 * MB),
    LARGE_TEST("/large", 5 * MB, 2 * MB),
    HUGE_TEST("/huge", 10 * MB, 5 * MB),
    /**
     * Has the same byte counts as MASSIVE_TEST5025 and CONTINUOUS_TEST_100_50's halves, but
     * fetches a different path.
     */
    CONTINUOUS_TEST("/continuous", 50 * MB, 25 * MB),
    /**
     * Has the same byte counts as MEDIUM_LARGE_TEST; only the path differs.
     */
    THREE_ONE("/3_1", 3 * MB, 1 * MB),
    MASSIVE_TEST2010("/20_10", 20 * MB, 10 * MB),
    MASSIVE_TEST3015("/30_15", 30 * MB, 15 * MB),
    MASSIVE_TEST5025("/50_25", 50 * MB, 25 * MB),
    MASSIVE_TEST205("/20_5", 20 * MB, 5 * MB),
    MASSIVE_TEST305("/30_5", 30 * MB, 5 * MB),
    MASSIVE_TEST505("/50_5", 50 * MB, 5 * MB),
    MASSIVE_TEST3010("/30_10", 30 * MB, 10 * MB),
    MASSIVE_TEST5010("/50_10", 50 * MB, 10 * MB),
    NR_NSA_TEST_10_1("/10_1", 10 * MB, 1 * MB),
    NR_NSA_TEST_20_1("/20_1", 20 * MB, 1 * MB),
    NR_NSA_TEST_30_1("/30_1", 30 * MB, 1 * MB),
    NR_NSA_TEST_50_1("/50_1", 50 * MB, 1 * MB),
    CONTINUOUS_TEST_100_50("/100_50", 100 * MB, 50 * MB),
    /**
     * 1000 * MB is 1,000,000,000, which is still below Int's maximum of 2,147,483,647.
     */
    CONTINUOUS_TEST_1000_50("/1000_50", 1000 * MB, 50 * MB),
    TWO_TWO("/2_2", 2 * MB, 2 * MB),
    FIVE_TWO("/5_2", 5 * MB, 2 * MB),
    TEN_TWO("/10_2", 10 * MB, 2 * MB),
    FIVE_FIVE("/5_5", 5 * MB, 5 * MB),
    TEN_TEN("/10_10", 10 * MB, 10 * MB)
}
