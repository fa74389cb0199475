/*
 * Turns a JSON string into a BasicData with Gson, using UserSessionSerializer for UserSession
 * values. If the second constructor supplied a Type, parsing uses that Type, and a result that is
 * not BasicData is parsed again and wrapped in an RArrayOfBasicData. Without a Type, the string is
 * parsed to returnedClass, and init() is called on BasicResponse results.
 */
package pro.rnds.network.parser

import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.lang.reflect.Type
import java.util.ArrayList

import pro.rnds.core.BasicData
import pro.rnds.core.BasicResponse
import pro.rnds.core.api.UserSession
import pro.rnds.network.JParser
import pro.rnds.network.responses.RArrayOfBasicData

class JsonParser(clas: Class<*>) : JParser {

    var returnedClass : Class<*> = clas
    var type : Type? = null

    constructor(type: Type, clas: Class<*>):this(clas){
        this.type = type
    }

    override fun parse(data: String): BasicData {

        Log.d("parse:",data)

        val builder = GsonBuilder()

        builder.registerTypeAdapter(UserSession::class.java, UserSessionSerializer())
        val gson = builder.create()

        var basicData : BasicData? = null
        var type = type
        if (type != null) {
            val resp = gson.fromJson<Any>(data, type)
            basicData = resp as? BasicData?
            if (basicData != null) return basicData
            // Not a single object: treat the payload as a list and wrap it
            val array = gson.fromJson(data, type) as ArrayList<BasicData>
            // For example, a JSON array parsed with a list Type gives a list rather than a
            // BasicData, so its items are copied into data.
            basicData = RArrayOfBasicData()
            basicData.data.addAll(array)
        }else{
            basicData = gson.fromJson(data, returnedClass) as BasicData
            (basicData as? BasicResponse)?.init()

        }
        return basicData!!
    }


}
