/*
 * Callback that receives a chosen address with its latitude and longitude as strings.
 */
package pro.rnds.appeal.fragments.map

interface OnAddressPicked {
    fun onPicked(address:String,latitude:String,longitude:String)
}
