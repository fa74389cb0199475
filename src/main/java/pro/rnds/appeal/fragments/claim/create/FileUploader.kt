/*
 * Queues attachment files for upload one at a time and keeps each file's AttachCard in step with
 * its progress. addView registers a card and builds a request for each path, and startUpload
 * begins draining the queue. nextUpload then sends the head of the queue, and this object, acting
 * as both request and progress callback, advances the queue from onSuccess or onError. The file
 * path is the key shared by the queue, the card map, the pending requests and the finished
 * attachments, whose ids getAttachmentsID collects.
 */
package pro.rnds.appeal.fragments.claim.create

import android.text.TextUtils
import android.util.Log
import java.io.File
import pro.rnds.appeal.ui.AttachCard
import pro.rnds.appeal.ui.AttachCardState
import pro.rnds.core.BasicData
import pro.rnds.core.interfaces.FileReceiverType
import pro.rnds.entities.Attachment
import pro.rnds.network.Api
import pro.rnds.network.BasicNetworkRequest
import pro.rnds.network.BasicNetworkRequestCallback
import pro.rnds.network.ErrorAction
import pro.rnds.network.UploadProgressCallback

class FileUploader:BasicNetworkRequestCallback, UploadProgressCallback {
    private var uploadStarted=false
    private var files= ArrayList<String>()
    /**
     * Per path, this holds the card currently showing the file, plus the file and its receiver
     * type; the type decides the card's video flag when an already uploaded file is skipped.
     */
    private val map= HashMap<String, Pair<AttachCard, Pair<File, FileReceiverType>>>()
    private var tasks= HashMap<String,BasicNetworkRequest>()
    private var results= HashMap<String,Attachment>()
    /**
     * Path of the file being sent, or empty when idle; the network callbacks act on whichever path
     * this holds, so it must be set before a request is sent.
     */
    private var currentLoad:String=""
    /**
     * True while a file is being sent or any request is still pending, even if startUpload has not
     * been called yet.
     */
    fun inLoad():Boolean{
        Log.d("FileUploader",(!TextUtils.isEmpty(currentLoad) || tasks.size!=0).toString())
        Log.d("FileUploader","currentLoad: "+currentLoad)
        Log.d("FileUploader","tasks count: "+tasks.size)
        return !(TextUtils.isEmpty(currentLoad) && tasks.size==0)
    }
    fun addView(card:AttachCard,curAttach: Pair<File, FileReceiverType>){
       Log.d("FileUploader","addView "+curAttach.first.absoluteFile)
        // With nothing registered or pending, the previous batch is over, so the flag is cleared
        // to let startUpload run again.
        if(map.size==0 && tasks.size==0){
            uploadStarted=false
        }
        // A card already showing this path needs no change.
        if(card.fileString!=curAttach.first.path){
            if(map.containsKey(curAttach.first.path)){
                val pair=map[curAttach.first.path]
                if(pair!=null){
                    val registeredCard=pair.first
                    if(registeredCard!=null){
                      if(results.containsKey(curAttach.first.path)){
                          card.changeState(AttachCardState.uploaded)
                      }else{
                          // The path is known but not finished, so the new card copies the old
                          // card's text and state and replaces it in the map; later progress and
                          // results then reach the card now on screen, and no second request is
                          // queued.
                          card.fileString = registeredCard.fileString
                          card.changeState(registeredCard.state)
                          map.remove(curAttach.first.path)
                          map[curAttach.first.path] = Pair(card, curAttach)

                      }

                    }
                }
            }else{
                // An already uploaded file that is no longer registered just shows as done.
                if(results.containsKey(curAttach.first.path)){
                    card.fileString=curAttach.first.path
                    card.changeState(AttachCardState.uploaded)
                }else{
                    // For a new path the card is registered, the path joins the queue and its
                    // request is built, but the request is sent only when nextUpload reaches it.
                    map[curAttach.first.path] = Pair(card, curAttach)
                    files.add(curAttach.first.path)
                    val request=Api.Attach.UPLOAD.buildBasicRequest()
                    request.addFileBody(curAttach.first)
                    tasks[curAttach.first.path]=request
                    card.changeState(AttachCardState.awaitUpload)
                }



            }
        }


    }
    fun startUpload(){
        if(files.size==0) {
            return
        }
        // Prevents a second chain of nextUpload calls while one is running; the callbacks continue
        // the chain themselves.
        if(uploadStarted){
            return
        }
        Log.d("FileUploader","on startUpload "+uploadStarted)
        uploadStarted=true
        nextUpload()
    }
    // Takes the head of the queue; already uploaded or cardless entries are dropped and skipped
    private fun nextUpload(){
        // Every caller checks that the queue is non-empty first.
        currentLoad=files[0]
        Log.d("FileUploader","on nextUpload")
        if(results.containsKey(currentLoad)){
            map[currentLoad]?.first?.changeState(AttachCardState.uploaded)
            // The video flag comes from the stored receiver type, since no server response exists
            // for a file skipped this way.
            if(map[currentLoad]?.second?.second==FileReceiverType.TYPE_VIDEO){
                map[currentLoad]?.first?.isVideo = true
            }else{
                map[currentLoad]?.first?.isVideo = false
            }
            files.remove(currentLoad)
            if(map.containsKey(currentLoad)){
                map.remove(currentLoad)
            }
            if(tasks.containsKey(currentLoad)){
                tasks.remove(currentLoad)
            }
            if(files.size==0){ return }
            currentLoad=files[0]
            nextUpload()
            return
        }
        if(map[currentLoad]?.first==null){
            files.remove(currentLoad)
            if(map.containsKey(currentLoad)){
                map.remove(currentLoad)
            }
            if(tasks.containsKey(currentLoad)){
                tasks.remove(currentLoad)
            }
            if(files.size==0){ return }
            nextUpload()
            return
        }
        map[currentLoad]?.first?.changeState(AttachCardState.inUpload)
        // The progress callback is attached before send so the card receives progress for this
        // request.
        tasks[currentLoad]?.uploadProgressCallback = this
        tasks[currentLoad]?.send(this)
    }

    fun cancelLoad(card:AttachCard,curAttach: Pair<File, FileReceiverType>){
        Log.d("FileUploader","on cancelLoad")
        // When the card shows a different path that is still registered, the pending request is
        // cancelled and the card takes back the registered card's text and state.
        if(card.fileString!=curAttach.first.path)
        if(map.containsKey(curAttach.first.path)){
            val pair=map[curAttach.first.path]
            if(pair!=null){
                val registeredCard=pair.first
                if(registeredCard!=null){
                    tasks[curAttach.first.path]?.cancel()
                    tasks.remove(curAttach.first.path)
                    results.remove(curAttach.first.path)
                    card.fileString = registeredCard.fileString
                    card.changeState(registeredCard.state)
                    map.remove(curAttach.first.path)
                    return
                }
            }
        }
        // Otherwise the path is dropped from every collection, including any finished result, so
        // its id no longer appears in getAttachmentsID, and the card returns to idle. A request
        // still being sent is cancelled; it then reports to onError, which goes on with the queue.
        results.remove(curAttach.first.path)
        map.remove(curAttach.first.path)

        files.remove(curAttach.first.path)
        tasks[curAttach.first.path]?.cancel()
        tasks.remove(curAttach.first.path)
        card.changeState(AttachCardState.idle)
        files.forEach { Log.d("FileUploader","in file list: "+it+" ") }
        getAttachmentsID()
    }
    /**
     * The server's image flag sets the card's video mode, the attachment is kept for
     * getAttachmentsID, and the path leaves the queue before the next one is sent.
     */
    override fun onSuccess(data: BasicData) {
        val attach=data as Attachment
        Log.d("FileUploader","onSuccess "+attach.id)
        map[currentLoad]?.first?.isVideo = !attach.isImage()
        map[currentLoad]?.first?.changeState(AttachCardState.uploaded)
        results[currentLoad]=attach
        files.remove(currentLoad)
        map.remove(currentLoad)
        tasks.remove(currentLoad)
        // After the last file, both flags are reset so inLoad reports false and a new startUpload
        // can run.
        if(files.size==0){
            uploadStarted=false
            currentLoad=""
            getAttachmentsID()
            return
        }
        getAttachmentsID()
        currentLoad=files[0]
        nextUpload()

    }

    /**
     * A failed file is marked on its card and removed from the queue without retry, while the rest
     * of the queue still proceeds.
     */
    override fun onError(errorMessage: ErrorAction?) {
        Log.d("FileUploader","onError")
        map[currentLoad]?.first?.changeState(AttachCardState.failed)
        files.remove(currentLoad)
        map.remove(currentLoad)
        tasks.remove(currentLoad)
        if(files.size==0){
            uploadStarted=false
            currentLoad=""
            return
        }
        currentLoad=files[0]
        nextUpload()
    }

    override fun onProgressChanged(percent: Double) {
        map[currentLoad]?.first?.onProgressChanged(percent)
    }
    /**
     * Returns the ids of all finished attachments in HashMap iteration order, not in upload order.
     */
    fun getAttachmentsID():ArrayList<Int>{
        val returnList=ArrayList<Int>()
        Log.d("FileUploader","getAttachmentsID")
        results.forEach {
            returnList.add(it.value.id)
            Log.d("FileUploader",it.value.id.toString())
        }
        return returnList
    }
    /**
     * Resets every collection and both flags so the next addView begins a fresh batch.
     */
    fun clean(){
        Log.d("FileUploader","clean")
        files.clear()
        map.clear()
        tasks.clear()
        results.clear()
        currentLoad=""
        uploadStarted=false
    }

}
