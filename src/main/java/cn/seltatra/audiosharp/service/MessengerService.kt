/*
 * Runs audio jobs in a bound service. Clients send Messages to its binder. The handler either
 * replies at once with ffprobe media information, or builds an FFmpeg command line from the Bundle
 * and runs it asynchronously. The Bundle's "index" selects the job: extract, convert, trim, mix or
 * concatenate. "path" gives the input, and the FFmpeg return code goes back under "over" to the
 * Messenger that sent the request. replyMessenger is shared state that every incoming message
 * overwrites.
 */
package cn.seltatra.audiosharp.service

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import cn.talrolor.appcore.util.AppLogger
import cn.seltatra.audiosharp.app.App
import cn.seltatra.audiosharp.ui.process.QualityBean
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.arthenica.mobileffmpeg.FFprobe
import com.arthenica.mobileffmpeg.Level
import com.google.gson.Gson
import java.io.File

class MessengerService : Service() {

    private val mHandler: Handler = object : Handler() {

        // Builds the FFmpeg arguments for the job index from bundle and path, logs them and starts
        // them asynchronously. callback gets the return code for success, cancel and failure
        // alike. path may already be wrapped in double quotes by handleMessage, and for jobs 3 and
        // 4 it holds several paths joined by "###".
        fun runCommand(index: Int, bundle: Bundle, path: String, callback: (Int) -> Unit) {

            Config.setLogLevel(Level.AV_LOG_INFO);
            Config.enableLogCallback { message ->
                Log.d("mobile-ffmpeg-config ", message.text);
            }
            // An unknown index, or a job 3 or 4 path without "###", yields an empty command, which
            // is still handed to executeAsync.
            val cmd: String = when(index){
                        0->{

                            // When handleMessage has quoted the path, the trailing quote ends up
                            // in file.extension, so the extension swap below drops it too: "/x/my
                            // song.mp3" in quotes has name my song.mp3" and, with format "aac",
                            // becomes mysong.aac after the prefix.
                            val file = File(path)
                            val format = bundle.getString("format")!!
                            val qualityBean=bundle.getSerializable("type") as QualityBean
                            val outPath="${App.musicDir}/音频提取_"
                            // The "-i" part is shared and the quality label picks the rest. The
                            // first label passes only -vn -y, which drops the video stream and
                            // overwrites the output. The others re-encode with the QualityBean's
                            // bitrate and sample rate, in stereo except the last branch, which is
                            // mono.
                            val command = "-i $path "+if(qualityBean.name=="原始品质"){
                                "-vn -y "+outPath + file.name.replace(
                                    "." + file.extension,
                                    "." + format
                                ).replace(" ","")
                            }else if (qualityBean.name=="高品质"){
                                // Strips the units, so a rate of "320kbps" and a sampling of
                                // "44100hz" become "-ab 320k -ar 44100".
                                val rate =qualityBean.rate.replace("kbps","")
                                val sam =qualityBean.sampling.replace("hz","")

                                val outFilePath = outPath + "高品质_" + file.name.replace(
                                    "." + file.extension,
                                    "." + format
                                ).replace(" ","")
                                "-ab ${rate}k -ar $sam -ac 2 $outFilePath"

                            }else if (qualityBean.name=="中品质"){
                                val rate =qualityBean.rate.replace("kbps","")
                                val sam =qualityBean.sampling.replace("hz","")

                                val outFilePath = outPath + "中品质_" + file.name.replace(
                                    "." + file.extension,
                                    "." + format
                                ).replace(" ","")
                                "-ab ${rate}k -ar $sam -ac 2 $outFilePath"

                            }else{
                                val rate =qualityBean.rate.replace("kbps","")
                                val sam =qualityBean.sampling.replace("hz","")

                                val outFilePath = outPath + "低品质_" + file.name.replace(
                                    "." + file.extension,
                                    "." + format
                                ).replace(" ","")
                                "-ab ${rate}k -ar $sam -ac 1 $outFilePath"

                            }
                            AppLogger.log("command:: $command")
                            command
                        }
                        1->{
                            // All four values are read as strings and inserted as they are: rate
                            // "128", sample "44100" and channel "2" give "-ab 128k -ar 44100 -ac
                            // 2". A missing key is printed as null by the string template.
                            val format = bundle.getString("format")
                            val sample = bundle.getString("sample")
                            val rate = bundle.getString("rate")
                            val channel = bundle.getString("channel")
                            val file = File(path)
                            val outPath="${App.musicDir}/音频转换_"
                            val outFilePath = outPath + file.name.replace(
                                "." + file.extension,
                                "." + format
                            ).replace(" ","")
                            "-i $path -ab ${rate}k -ar $sample -ac $channel $outFilePath"

                        }
                        2->{
                            val startTime = bundle.getString("ss")
                            val endTime = bundle.getString("t")
                            val file = File(path)
                            val outPath="${App.musicDir}/音频剪裁_"
                            // The value passed to -t, which FFmpeg reads as a duration, prefixes
                            // the output name: t "30" with "a b.mp3" gives 30_ab.mp3.
                            val outFileName=endTime.toString()+"_"+file.name.replace(" ","")
                            val outFilePath = outPath+outFileName
                            "-i $path -ss $startTime -t $endTime $outFilePath"

                        }
                        3->{
                            var outPath="${App.musicDir}/音频混合_"

                            var outFilePath = ""
                            var inputs = ""
                            // Several input files arrive joined by "###"
                            if(path.contains("###")){
                                // Paths with spaces are quoted one by one here, because
                                // handleMessage skips quoting when "###" is present. For example,
                                // "a.mp3###b c.mp3" gives the inputs a.mp3 -i "b c.mp3" and
                                // amix=inputs=2.
                                val sp = path.split("###")
                                val firstFile = File(sp.first())
                                // The mix is named after the first input, and duration=first makes
                                // the output as long as that input.
                                outFilePath = outPath+firstFile.name.replace(" ","")

                                for (i in sp.indices){
                                    val input = if (sp[i].contains(" ")) "\"${sp[i]}\"" else sp[i]
                                    if(i == sp.size-1){
                                        inputs+=input
                                    }else{
                                        inputs+=input+" -i "
                                    }
                                }
                                "-i $inputs -filter_complex amix=inputs=${sp.size}:duration=first:dropout_transition=2 $outFilePath"
                            }else{
                                ""
                            }
                        }
                        4->{
                            var outPath="${App.musicDir}/音频拼接_"

                            var outFilePath = ""
                            // Either branch leaves the list with no old content, because
                            // appendText creates the file again after a delete.
                            val file = File(App.downloadDir + "/mylist.txt")
                            if(!file.exists()){
                                file.createNewFile()
                            }else{
                                file.delete()
                            }

                            if(path.contains("###")){
                                val sp = path.split("###")
                                val firstFile = File(sp.first())
                                outFilePath = outPath+firstFile.name.replace(" ","")
                                // Each path becomes a concat-demuxer line file '<path>', separated
                                // by newlines with none after the last. The single quotes keep
                                // spaces intact, -safe 0 admits absolute paths, and -c copy joins
                                // the files without re-encoding.
                                for (i in sp.indices){
                                    if(i == sp.size-1){
                                        file.appendText( "file '${sp[i]}'")
                                    }else{
                                        file.appendText("file '${sp[i]}'\n")
                                    }

                                }
                                "-f concat -safe 0 -i ${file.absoluteFile} -c copy $outFilePath"
                            }else{
                                ""
                            }
                        }
                        else-> ""
                    }


            AppLogger.log("command:: $cmd")
            // executeAsync returns at once, and the lambda runs when FFmpeg ends. It forwards
            // every return code unchanged; the branches differ only in the log line.
            FFmpeg.executeAsync(cmd) { executionId, returnCode ->

                when (returnCode) {
                    Config.RETURN_CODE_SUCCESS -> {
                        callback(returnCode)
                        Log.i(
                            Config.TAG,
                            "Async command execution completed successfully."
                        )
                    }
                    Config.RETURN_CODE_CANCEL -> {
                        callback(returnCode)
                        Log.i(
                            Config.TAG,
                            "Async command execution cancelled by user."
                        )
                    }
                    else -> {
                        callback(returnCode)
                        Log.i(
                            Config.TAG,
                            String.format(
                                "Async command execution failed with rc=%d.",
                                returnCode
                            )
                        )
                    }
                }
            }

        }

        // MediaInfo 的字段名即 ffprobe 的字段名：取 format 及第一个流
        fun mediaInfo(path: String): MediaInfo {
            // A null result from ffprobe yields a default MediaInfo instead of failing. optInt and
            // optString fall back to defaults when the first stream lacks a key.
            val props = FFprobe.getMediaInformation(path)?.allProperties ?: return MediaInfo()
            val info = Gson().fromJson(props.getJSONObject("format").toString(), MediaInfo::class.java)
            props.optJSONArray("streams")?.optJSONObject(0)?.let {
                info.sample_rate = it.optInt("sample_rate")
                info.codec_tag_string = it.optString("codec_tag_string")
            }
            return info
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The field keeps the latest sender for the media-info reply. The command reply uses
            // the local copy, because another message can replace the field before FFmpeg
            // finishes.
            replyMessenger = msg.replyTo
            // 任务结束时回复发起它的客户端
            val client = msg.replyTo
            val bundle = msg.data
            var path = bundle.getString("path")
            // getInt returns 0 when the key is absent, so the check below tests containsKey rather
            // than the value.
            val index = bundle.getInt("index")
            AppLogger.log("path:: $path")
            // 没有 index 的消息来自 ProcessActivity：回复媒体信息
            if (!bundle.containsKey("index")) {
                val reply = obtainMessage()
                reply.data = Bundle().apply { putSerializable("media_info", mediaInfo(path.toString())) }
                try {
                    replyMessenger?.send(reply)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                return
            }
            if (!TextUtils.isEmpty(path)) {
                // Wraps a single path that contains spaces in double quotes for the command line,
                // so /a/b c.mp3 becomes "/a/b c.mp3". Joined paths are left for jobs 3 and 4 to
                // quote in their own way.
                if (path!!.contains(" ") && !path.contains("###")){
                   path = "\"$path\""
                    AppLogger.log("path::2 $path")

                }
            }
            runCommand(index,bundle,path.toString()){
                try {
                    val reply = obtainMessage()
                    val b = Bundle()
                    // The client reads the FFmpeg return code under "over" and can compare it with
                    // the library's RETURN_CODE constants.
                    b.putInt("over", it)
                    reply.data = b
                    client?.send(reply)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }

            }


        }
    }

    /**
     * onBind hands out this Messenger's binder, so every client Message is dispatched to mHandler
     * on the looper it was created with.
     */
    private val mMessenger = Messenger(mHandler)
    var replyMessenger: Messenger? = null

    override fun onBind(intent: Intent?): IBinder {
        return mMessenger.binder
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the reference to the last client so the destroyed service no longer holds its
        // Messenger.
        replyMessenger = null
    }

}
