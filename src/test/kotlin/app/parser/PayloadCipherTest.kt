package app.parser

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** The secure payloads as NetworkRequestTask reads them: decryptToString, then decryptStatus. */
class PayloadCipherTest {
    private val reply = """{"response_code":0,"name":"Küche – Süd"}"""

    @Test
    fun roundTrip() {
        val sealed = PayloadCipher().encrypt(reply)
        val cipher = PayloadCipher()
        assertEquals(reply, cipher.decryptToString(sealed))
        assertEquals(0, cipher.decryptStatus)
        // a fresh IV per payload: the same text never seals to the same bytes
        assertFalse(sealed.contentEquals(PayloadCipher().encrypt(reply)))
    }

    @Test
    fun tamperedOrForeignDataIsRejected() {
        val cipher = PayloadCipher()
        val sealed = cipher.encrypt(reply)

        val tampered = sealed.copyOf().also { it[it.size - 20] = (it[it.size - 20] + 1).toByte() }
        assertNull(cipher.decryptToString(tampered))
        assertEquals(PayloadCipher.STATUS_BAD_PAYLOAD, cipher.decryptStatus)

        assertNull(cipher.decryptToString(sealed.copyOf(20)))            // cut short
        assertEquals(PayloadCipher.STATUS_BAD_PAYLOAD, cipher.decryptStatus)

        assertNull(cipher.decryptToString(reply.toByteArray()))          // a plain reply on the secure path
        assertEquals(PayloadCipher.STATUS_NOT_PAYLOAD, cipher.decryptStatus)

        val otherVersion = sealed.copyOf().also { it[2] = 2 }
        assertNull(cipher.decryptToString(otherVersion))
        assertEquals(PayloadCipher.STATUS_UNKNOWN_VERSION, cipher.decryptStatus)
    }
}
