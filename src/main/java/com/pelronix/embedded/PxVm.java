package com.pelronix.embedded;

import com.pelronix.embedded.Native.PxEmbedNative;

/**
 * 类描述：Java层JS虚拟机对象
 */
public class PxVm {
    /**
     * 0 means no VM exists. Every method treats only a positive ID as a live VM.
     */
    private int mIntPxVmId = 0;
    private IPxVmListener mIPxVmListener = null;

    /**
     * Close and release core JS virtual machine objects
     *
     * @param beDestroy beDestroy
     * @return native result, -1 if the vm is not initialized
     */
    public int Close(int beDestroy) {
        if (mIntPxVmId > 0) {
            // Close keeps the ID, so Destroy and other calls can still reach the VM afterwards.
            return PxEmbedNative.ScriptVMFrameClose(mIntPxVmId, beDestroy);
        } else {
            PxLog.Error("PxVm Close vm not init!!!!!");
            return -1;
        }
    }

    /**
     * Destroy the JS virtual machine in the core
     *
     * @param beImmediately is Immediately
     * @return native result, -1 if the vm is not initialized
     */
    public int Destroy(int beImmediately){
        if (mIntPxVmId > 0) {
            int iRes = PxEmbedNative.ScriptVMDestroy(mIntPxVmId, beImmediately);
            // The ID is reset even when the native result is a failure, so later calls report that
            // the VM is not initialized, and Init can create a fresh VM.
            mIntPxVmId = 0;
            return iRes;
        } else {
            PxLog.Error("PxVm Destroy vm not init!!!!!");
            return -1;
        }
    }

    /**
     * Execute a JS string
     *
     * @param arBuffer    js Buffer
     * @param strFileName js name
     * @param beNoExcp    is no Excp
     * @param iLine       line num
     * @return always -1
     */
    public int DoBuffer(byte[] arBuffer, String strFileName, boolean beNoExcp, int iLine){
        if(mIntPxVmId > 0){
            PxEmbedNative.ScriptVMDoBuffer(mIntPxVmId, arBuffer, strFileName, beNoExcp, iLine);
        }
        else{
            PxLog.Error("PxVm DoBuffer vm not init!!!!!");
        }

        return -1;
    }

    /**
     * Execute a JS file
     *
     * @param szFile Full file path
     * @param iLine  line num
     * @return native result, -1 if the vm is not initialized
     */
    public int DoFile(String szFile, int iLine){
        if(mIntPxVmId > 0){
            return PxEmbedNative.ScriptVMDoFile(mIntPxVmId, szFile, iLine);
        }
        else{
            PxLog.Error("PxVm DoFile vm not init!!!!!");
            return -1;
        }
    }

    /**
     * Create and initialize the JS virtual machine in the core
     *
     * @param beMain is Main
     * @param _onLoadCapacity _onLoadCapacity
     */
    public void Init(final boolean beMain, final int _onLoadCapacity){
        // Init does nothing if a VM already exists. The listener is handed over only at creation,
        // so SetPxVmListener must be called before Init to take effect.
        if (mIntPxVmId <= 0) {
            mIntPxVmId = PxEmbedNative.ScriptVMCreate(mIPxVmListener, beMain, _onLoadCapacity);
        }
    }

    /**
     * Send a message to the core JS virtual machine and receive the return
     *
     * @param szEvent    the function name
     * @param sNamespace the function space
     * @param param      the function parameter
     * @return the result, empty if the vm is not initialized
     */
    public String SendMessage(String szEvent, int sNamespace, int param){
        if(mIntPxVmId > 0){
            return PxEmbedNative.ScriptVMSendMessage(mIntPxVmId, szEvent, sNamespace, param);
        }
        else{
            PxLog.Error("PxVm SendMessage vm not init!!!!!");
            // An empty string is returned on this path, so the caller cannot tell it apart from an
            // empty reply from the VM.
            return "";
        }
    }

    /**
     * Set PxVm listener
     *
     * @param listener IPxVmListener
     */
    public void SetPxVmListener(IPxVmListener listener){
        mIPxVmListener = listener;
    }

    /**
     * Drive the core JS virtual machine to call the next frame
     *
     * @return native result, -1 if the vm is not initialized
     */
    public int Tick(){
        if(mIntPxVmId > 0){
            return PxEmbedNative.ScriptVMFrameTick(mIntPxVmId);
        }
        else{
            // Unlike the other methods, Tick logs nothing here, so calling it before Init fails
            // silently.
            return -1;
        }
    }

    /**
     * Gets the internal ID of the core JS virtual machine object, 0 if not initialized
     *
     * @return VmId
     */
    public int VmId(){
        return mIntPxVmId;
    }
}
