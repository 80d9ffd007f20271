/*
 * Native transmuxer result: converted data, metadata and error text, each nullable.
 */
package com.valsafen.android.internal.theomux

class Output(
        @JvmField var data: OutputData?, @JvmField var metadata: OutputMetadata?, @JvmField var error: String?
)
