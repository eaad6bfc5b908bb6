/*
 * Holds the two JSON strings as plain fields. An empty string means nothing is cached, which is
 * also the state after HanhuaCache.flush.
 */
package cache

/**
 * In-memory copy of the shop and community home page JSON (the responses cached under
 * SP_MALL_DATA / SP_COMMUNITY_DATA), loaded at start so the pages can draw before the network
 * answers.
 */
object MallLocalCache {
    /**
     * Volatile, so a value set on one thread is seen by readers on another.
     */
    @Volatile
    private var mallJson: String = ""

    @Volatile
    private var communityJson: String = ""

    fun updateMallData(json: String) {
        mallJson = json
    }

    fun updateCommunityData(json: String) {
        communityJson = json
    }

    fun getMallData(): String = mallJson

    fun getCommunityJson(): String = communityJson
}
