/*
 * Uploads one in-memory byte array as a single multipart/form-data file part. The overridden write
 * sets the headers, sends the part header as text, writes the raw bytes to the connection stream
 * in chunks while reporting progress, and then sends the closing boundary. connect calls a global
 * override set in the companion object, or the parent's connect if none is set.
 */
package com.welrolix.sdkcore.utils.network

import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection

@Suppress("UNUSED")
class MultipartRequest(url: String): HttpRequest(null, url = url) {

    var fileParam:String? = null
    var progressBlock:((Int) -> Unit)? = null

    // A globally set override takes precedence over the default connection handling
    override var connect: () -> Response<out ByteArray> = {
        overrideConnect?.invoke(this) ?: super.connect()
    }

    @Throws(IOException::class)
    private fun addCloseDelimiter(body: PrintWriter, boundary: String) {
        body.append("--").append(boundary).append("--").append(CRLF).flush()
    }

    @Throws(IOException::class)
    private fun addFileData(paramName: String, filename: String, byteStream: ByteArray, body: PrintWriter, directOutput:OutputStream, boundary: String) {
        body.append("--").append(boundary).append(CRLF)
        body.append("Content-Disposition: form-data; name=\"$paramName\"; filename=\"$filename\"")
                .append(CRLF)
        body.append("Content-Transfer-Encoding: binary").append(CRLF)
        body.append(CRLF)
        // The writer must be flushed before the raw bytes go to the same underlying stream, or the
        // header text would arrive after the file data.
        body.flush()

        val length = byteStream.size

        progressBlock?.invoke(0)
        var pos = 0
        // With 300000 bytes and 131072-byte chunks, progress goes 43, 87, 100; a chunk under 1%
        // gives 0, which is not reported.
        var procents = -1
        while (pos < length) {
            val bytesToWrite = Math.min(UploadChunkSize, length - pos)
            directOutput.write(byteStream, pos, bytesToWrite)
            pos += bytesToWrite
            val newProcents = (pos.toLong() * 100 / length).toInt()
            if (newProcents > 0) {
                procents = newProcents
                progressBlock?.invoke(procents)
            }
        }

        // An empty array skips the loop and leaves procents at -1, so 100 is still reported once
        // here.
        if (procents < 100) {
            progressBlock?.invoke(100)
        }
        directOutput.flush()
        body.append(CRLF)
        body.flush()
    }

    override fun toString(): String {
        return super.toString() + ", fileParam:$fileParam"
    }

    @Throws(IOException::class)
    override fun HttpURLConnection.write(body: ByteArray?) {

        // A null body sends nothing and leaves the multipart headers unset.
        if (body == null) {
            return
        }
        // The boundary is fifteen dashes followed by the current time in hex.
        val boundary = "-".repeat(15) + "${System.currentTimeMillis().toString(16)}"

        setRequestProperty("Connection", "Keep-Alive")
        setRequestProperty("Cache-Control", "no-cache")
        setRequestProperty(
                "Content-Type", "multipart/form-data; boundary=$boundary")

        doInput = true
        doOutput = true
        useCaches = false
        connectTimeout = defaultTimeout.toInt()
        val directOutput = outputStream

        val writer = PrintWriter(OutputStreamWriter(directOutput, "UTF-8"), true)

        writer.append(CRLF)
        val filename = fileParam ?: ""
        // The part name is always "file"; fileParam is only the filename, and an empty string is
        // used when it is null.
        addFileData("file", filename, body, writer, directOutput, boundary)
        addCloseDelimiter(writer, boundary)
        // Closing the PrintWriter also closes the connection's output stream.
        writer.close()
    }

    companion object {
        const val UploadChunkSize = 128*1024
        const val CRLF = "\r\n"
        var overrideConnect: (MultipartRequest.() -> Response<ByteArray>)? = null
    }
}
