/*
 * This turns a raw response string into a BasicData model.
 */
package pro.rnds.network

import pro.rnds.core.BasicData

interface JParser {
     fun parse(data: String): BasicData
}
