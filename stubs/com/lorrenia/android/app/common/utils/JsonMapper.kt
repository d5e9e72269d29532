// Stand-in for the maker's common library's JSON mapper: it hands on to Gson.
package com.lorrenia.android.app.common.utils

import com.google.gson.Gson

object JsonMapper {

    private val gson = Gson()

    fun getInstance() = this

    fun <T> fromJson(json: String?, type: Class<T>): T = gson.fromJson(json, type)

    fun toJson(value: Any): String = gson.toJson(value)
}
