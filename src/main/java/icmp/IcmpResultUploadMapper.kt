/*
 * Carries only a version number; JobFactory builds it with 0.
 */
package icmp

class IcmpResultUploadMapper(val version: Int)
