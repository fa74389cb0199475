/*
 * Lists the origins a claim update can report: push, user or update.
 */
package pro.rnds.appeals

enum class ClaimUpdateSource {
    push,
    user,
    update
}
