// Stand-in for the RenveDex (card gateway) SDK's getGson(), which the vendored part of the SDK lacks:
// the Gson the SDK reads and writes gateway JSON with.
package com.renvedex.mobile.core.services

import com.google.gson.Gson
import com.google.gson.GsonBuilder

fun getGson(): Gson = GsonBuilder().create()
