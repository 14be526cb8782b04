package network

import app.log2.Logger2

/**
 * Shared logger for MAC signing failures, created once on first access.
 */
internal object HmacLogger{
     val logger = Logger2.factory.create("NNGHmacUtil")
}
