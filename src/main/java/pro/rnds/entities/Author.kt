/*
 * A plain serializable holder for an author's id, type and name, each starting as an empty string.
 */
package pro.rnds.entities

import java.io.Serializable

class Author : Serializable {
    var id: String = ""
    var type: String = ""
    var name: String = ""
}
