// Stand-in for NLL's call-recording native library (com.nll.nativelibs, not served): recorder contract.
package com.nll.nativelibs.callrecording.recorder

interface IRecorder {
    fun setOutputFile(path: String)
    fun prepare()
    fun start()
    fun stop()
    fun release()
}
