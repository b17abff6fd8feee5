package app.json

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The device's JSON replies read as ResponseParser reads them (org.json from the Android runtime). */
@RunWith(RobolectricTestRunner::class)
class JsonFieldReaderTest {
    @Test
    fun missingAndMistypedFieldsReadAsEmpty() {
        val status = JsonFieldReader(
            """{"response_code":0,"power":"on","volume":"30","sleep":"soon","mute":"yes","input":{"id":"hdmi1"},
               "max_volume":null,"distribution_enable":false}"""
        )
        assertEquals("on", status.getString("power"))
        assertNull(status.getString("sound_program"))         // missing
        assertNull(status.getString("input"))                 // an object is no text
        assertNull(status.getString("max_volume"))            // JSON null
        assertEquals(30, status.getInt("volume"))             // number sent as text
        assertEquals(0, status.getInt("sleep"))               // text that is no number
        assertEquals(-1, status.getIntOrDefault(-1, "preset"))
        assertFalse(status.getBoolean("mute"))                // text that is no boolean
        // parseMainStatus keeps the model's default only when the field is absent
        assertEquals(false, status.getNullableBoolean("distribution_enable"))
        assertNull(status.getNullableBoolean("party_enable"))
        assertNull(status.getNullableInteger("disable_flags"))
    }

    @Test
    fun nestedObjectsAndArrays() {
        val features = JsonFieldReader(
            """{"system":{"zone_num":2,"func_list":["wired_lan","wireless_lan"]},"tuner":["fm"],
               "zone":[{"id":"main","range_step":[{"id":"volume","max":161}]}]}"""
        )
        val system = JsonFieldReader(features.getObject("system"))
        assertEquals(2, system.getInt("zone_num"))
        assertEquals("wireless_lan", system.getArray("func_list").getString(1))
        assertNull(system.getArray("ymap_list"))              // optional list: the parser checks for null
        assertNull(features.getObject("tuner"))               // an array is no object
        assertNull(features.getArray("system"))               // an object is no array

        val zone = JsonFieldReader(features.getArray("zone").getJSONObject(0))
        assertEquals("main", zone.getString("id"))
        assertEquals(161, JsonFieldReader(zone.getArray("range_step").getJSONObject(0)).getInt("max"))

        // an absent block (the parser wraps getObject("netusb") as it is) reads every field as missing
        val netusb = JsonFieldReader(features.getObject("netusb"))
        assertEquals(0, netusb.getInt("response_code"))
        assertNull(netusb.getArray("func_list"))
    }
}
