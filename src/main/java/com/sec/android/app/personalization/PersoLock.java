/*
 * Shows a dialog that locks or unlocks one SIM personalization category, or shows the on/off state
 * of four categories, by sending raw OEM RIL requests to the default phone. onCreate picks one of
 * three layouts from mRequestMode. On the lock and unlock panels, mlockListener checks the input,
 * the nested OemCommands class packs it into a length-prefixed byte frame, and the frame goes out
 * with a handler message whose what code (100 lock, 101 unlock, 102 status) picks the branch that
 * handles the reply. A reply swaps the entry panel for a status panel; on success the dialog is
 * dismissed and mParentActivity is finished after a delay. The status layout sends its request as
 * soon as it is built and fills four ON/OFF labels from the first four reply bytes.
 */
package com.sec.android.app.personalization;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Dialog that locks, unlocks or shows the status of SIM personalization through raw OEM RIL
 * requests. The caller sets mRequestMode and mPersoType before the dialog is first shown, because
 * onCreate picks the layout from them once.
 */
public class PersoLock extends Dialog {
    private Phone mPhone;
    /**
     * Set by the caller; it is finished on dismiss and after a successful lock or unlock, so it
     * must not be null by then.
     */
    public Activity mParentActivity;
    private TextView mPersoTypeText;
    private TextView mUnlockText;
    private TextView mStatusText;
    private TextView mNSPText;
    private TextView mCPText;
    
    private LinearLayout mEntryPanel;
    private EditText    mMccMncEntry;
    private EditText    mControlKeyEntry;
    private EditText    mNSPEntry;
    private EditText    mCPEntry;
    
    private LinearLayout mStatusPanel;
    private Button      mlockButton;
    private Button      mDismissButton;

    /**
     * These four labels are assigned only in the handler's status branch, after a successful
     * status reply.
     */
    private TextView mNpStatus;
    private TextView mNspStatus;
    private TextView mSpStatus;
    private TextView mCpStatus;

    /**
     * These mode values line up with OEM_PERSO_UNLOCK_MODE, OEM_PERSO_LOCK_MODE and
     * OEM_PERSO_GET_LOCK_STATUS in OemCommands, so mRequestMode can be compared with either set.
     */
    final char REQ_UNLOCK_MODE = 0;
    final char REQ_LOCK_MODE = 1;
    final char REQ_GET_LOCK_STATUS = 2;
    
    /**
     * Stays null until onCreate, and the panel methods read its type constants, so nothing that
     * uses it can run before the dialog is created.
     */
    private OemCommands mOem = null;
    /**
     * Expected to be one of OemCommands' type codes 0x05 to 0x08. The default 0 matches none, so
     * the panels log an unknown type and SendLockData builds no frame.
     */
    public int mPersoType = 0;
    /**
     * The default 0 equals REQ_UNLOCK_MODE, so a caller that never sets it gets the unlock layout.
     */
    public int mRequestMode = 0;

    /**
     * Runs each RIL reply on the thread that built the dialog. The what codes come from the
     * obtainMessage calls in the three Send methods.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: // Request Lock
                {
                    AsyncResult ar = (AsyncResult)msg.obj;
                    // A lock failure shows the failure text and, after two seconds, returns to the
                    // entry panel so the user can try again.
                    if (ar.exception != null)
                    {
                        log("network perso lock request failure.");
                        
                        indicateError();
                        
                        // Both entries are cleared. Focus ends on the control key entry because it
                        // is requested last.
                        postDelayed(new Runnable() {
                            public void run() {
                                hideAlert();
                                mMccMncEntry.getText().clear();
                                mMccMncEntry.requestFocus();

                                mControlKeyEntry.getText().clear();
                                mControlKeyEntry.requestFocus();
                            }}, 2000);
                    }
                    else {
                        log("network perso lock SuCcess.");
                        indicateSuccess();
                
                        // The success text stays visible for two seconds before the dialog and the
                        // parent activity close.
                        postDelayed(new Runnable() {
                            public void run() {
                                dismiss();
                                mParentActivity.finish();
                            }}, 2000);
                    }
                } break;

                case 101: // Request Unlock
                {
                    AsyncResult ar = (AsyncResult)msg.obj;
                    // Unlock uses a three-second delay in both outcomes, against two seconds for
                    // lock.
                    if (ar.exception != null)
                    {
                        log("network perso unlock request failure.");
                        
                        indicateError();
                        
                        // Only the control key is cleared, because the unlock layout has no
                        // MCC/MNC entry.
                        postDelayed(new Runnable() {
                            public void run() {
                                hideAlert();
                                mControlKeyEntry.getText().clear();
                                mControlKeyEntry.requestFocus();
                            }}, 3000);
                    }
                    else {
                        log("network perso unlock success.");
                
                        indicateSuccess();
                
                        postDelayed(new Runnable() {
                            public void run() {
                                dismiss();
                                mParentActivity.finish();
                            }}, 3000);
                    }
                } break;

                case 102: // Get perso status
                {
                    AsyncResult ar = (AsyncResult)msg.obj;
                    if (ar.exception != null)
                    {
                        log("get status failure.");
                    }
                    else {
                        byte [] Buf;

                        log("get status success");
                        Buf = (byte[]) ar.result;

                        // The reply is read as at least four bytes, one per category. A shorter
                        // array would throw ArrayIndexOutOfBoundsException on these reads.
                        if (Buf != null) {
                            log("Buf[0] : " + Buf[0]);
                            log("Buf[1] : " + Buf[1]);
                            log("Buf[2] : " + Buf[2]);
                            log("Buf[3] : " + Buf[3]);

                            // The status views are only looked up here, and only exist in the
                            // status layout, so this branch relies on mRequestMode being
                            // REQ_GET_LOCK_STATUS.
                            mNpStatus = (TextView)findViewById(R.id.np_status);
                            mNspStatus = (TextView)findViewById(R.id.nsp_status);
                            mSpStatus = (TextView)findViewById(R.id.sp_status);
                            mCpStatus = (TextView)findViewById(R.id.cp_status);
                            
                            // Only the value 1 counts as on. Any other byte, such as 0 or 2, shows
                            // [OFF].
                            if (Buf[0] == 1) mNpStatus.setText("[ON]");
                            else mNpStatus.setText("[OFF]");

                            if (Buf[1] == 1) mNspStatus.setText("[ON]");
                            else mNspStatus.setText("[OFF]");
                            
                            if (Buf[2] == 1) mSpStatus.setText("[ON]");
                            else mSpStatus.setText("[OFF]");
                            
                            if (Buf[3] == 1) mCpStatus.setText("[ON]");
                            else mCpStatus.setText("[OFF]");
                        } else { 
                            log("Buf is Null.");
                        }
                    }
                } break;
            }
        }
    };
    
    /**
     * Shared by both panels. mRequestMode picks which fields are needed. An empty required field makes
     * the click do nothing, so no request is sent and the panel stays as it is.
     */
    View.OnClickListener mlockListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Lock checks only the MCC/MNC and control key entries. The NSP/SP and CP entries are
            // not checked, so an empty one is sent with a length byte of 0.
            if (mRequestMode == REQ_LOCK_MODE) {
                log("mIsLock - ok click");
                // Get the text entered in the EditText fields
                String input;
                input = mMccMncEntry.getText().toString();
                if (TextUtils.isEmpty(input))
                    return;

                input = mControlKeyEntry.getText().toString();
                if (TextUtils.isEmpty(input))
                    return;

                // The request is asynchronous, so the busy text appears at once and is replaced
                // when mHandler handles what code 100.
                SendLockData();

                indicateBusy();
            }
            else if (mRequestMode == REQ_UNLOCK_MODE) {
                // Unlock needs only the control key. Status mode matches neither branch, and the
                // status layout does not attach this listener.
                log("!mIsLock - ok click");
                // Get the text entered in the EditText fields
                String input;
                input = mControlKeyEntry.getText().toString();
                if (TextUtils.isEmpty(input))
                    return;

                SendUnLockData();

                indicateBusy();
            }
        }
    };

    /**
     * Attached to the dismiss button of all three layouts. Closing the dialog this way sends no
     * request.
     */
    View.OnClickListener mDismissListener = new View.OnClickListener() {
        public void onClick(View v) {
            log("network personalization skipped.");
            dismiss();
            mParentActivity.finish();
        }
    };

    /**
     * Only passes the context on. The caller sets mRequestMode, mPersoType and mParentActivity
     * afterwards, before the dialog is shown.
     */
    public PersoLock(Context context) {
        super(context);
    }

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // mPhone and mOem are set before any panel method runs, because those methods compare
        // against mOem constants and send through mPhone.
        mPhone = PhoneFactory.getDefaultPhone();
        mOem = new OemCommands();

        if (mRequestMode == REQ_GET_LOCK_STATUS) {
            log("mIsLock - REQ_GET_LOCK_STATUS");
            setContentView(R.layout.perso_main_status);
            ShowStatusPanel();
        }
        else if (mRequestMode == REQ_LOCK_MODE) {
            setContentView(R.layout.perso_main);
            ShowLockPanel();
        }
        else {
            // Any mode other than 1 or 2, including the default 0, uses the unlock layout.
            setContentView(R.layout.perso_main_unlock);
            ShowUnLockPanel();            
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        return;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed. The dialog therefore closes only through the dismiss button or
        // after a successful request.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds the lock layout and shows only the entries that the chosen lock type sends. The
     * mlockListener and mDismissListener are attached to its two buttons.
     */
    private void ShowLockPanel() {
        log("P type is " + mPersoType);
        
        mPersoTypeText = (TextView) findViewById(R.id.perso_title);
        mNSPText = (TextView) findViewById(R.id.perso_lock_sp_nsp_label);
        mCPText = (TextView) findViewById(R.id.perso_lock_cp_label);
        
        mMccMncEntry = (EditText) findViewById(R.id.perso_lock_first_entry);
        mMccMncEntry.setKeyListener(DialerKeyListener.getInstance());
        // Plain text input is set after the dialer key listener. That order affects which
        // keyboard is used, so keep it.
        mMccMncEntry.setInputType(InputType.TYPE_CLASS_TEXT);
        
        mNSPEntry = (EditText) findViewById(R.id.perso_lock_sp_nsp_input);
        mCPEntry = (EditText) findViewById(R.id.perso_lock_cp_input);

        // Network lock sends only MCC/MNC and the control key, so both optional rows are hidden.
        if (mPersoType == mOem.OEM_PERSO_TYPE_NW_LOCK) {
            mNSPText.setVisibility(View.GONE);
            mCPText.setVisibility(View.GONE);
            mNSPEntry.setVisibility(View.GONE);
            mCPEntry.setVisibility(View.GONE);
        }
        else if (mPersoType == mOem.OEM_PERSO_TYPE_NW_SUB_LOCK) {
            // For network subset and service provider locks the same second entry is reused, and
            // only its label changes between NSP and SP.
            mCPEntry.setVisibility(View.GONE);
            mCPText.setVisibility(View.GONE);
            
            mNSPText.setText(R.string.label_nsp);
            mNSPEntry.setKeyListener(DialerKeyListener.getInstance());
        }
        else if (mPersoType == mOem.OEM_PERSO_TYPE_SP_LOCK) {
            mCPEntry.setVisibility(View.GONE);
            mCPText.setVisibility(View.GONE);

            mNSPText.setText(R.string.label_sp);
            mNSPEntry.setKeyListener(DialerKeyListener.getInstance());
        }
        else if (mPersoType == mOem.OEM_PERSO_TYPE_CP_LOCK) {
            // Corporate lock keeps every row visible and sends both the second entry and the CP
            // entry.
            mNSPEntry.setKeyListener(DialerKeyListener.getInstance());
            mCPEntry.setKeyListener(DialerKeyListener.getInstance());
        }
        else {
            // An unknown type leaves every row visible. SendLockData later builds nothing for it.
            log("Err Unknown type");
        }
        
        // The control key entry is used by every lock type and is the last field of each frame.
        mControlKeyEntry = (EditText) findViewById(R.id.perso_lock_control_key_input);
        mControlKeyEntry.setKeyListener(DialerKeyListener.getInstance());

        mEntryPanel = (LinearLayout) findViewById(R.id.perso_lock_entry_panel);

        mlockButton = (Button) findViewById(R.id.perso_lock_button);
        mlockButton.setOnClickListener(mlockListener);

        mDismissButton = (Button) findViewById(R.id.perso_lock_button_dismiss);
        mDismissButton.setOnClickListener(mDismissListener);
        
        // The status panel and text are toggled later by indicateBusy, indicateError,
        // indicateSuccess and hideAlert.
        mStatusPanel = (LinearLayout) findViewById(R.id.perso_lock_status_panel);
        mStatusText = (TextView) findViewById(R.id.perso_lock_status_text);
    }

    /**
     * Binds the unlock layout. The title and the control key label are chosen from mPersoType.
     */
    private void ShowUnLockPanel() {
        log("P type is " + mPersoType);
        
        mPersoTypeText = (TextView) findViewById(R.id.perso_unlock_title);
        mUnlockText = (TextView) findViewById(R.id.perso_unlock_label);

        if (mPersoType == mOem.OEM_PERSO_TYPE_NW_LOCK) {
            mPersoTypeText.setText(R.string.label_unlock_np);
            mUnlockText.setText(R.string.label_controlkey_np);
        }
        else if (mPersoType == mOem.OEM_PERSO_TYPE_NW_SUB_LOCK) {
            mPersoTypeText.setText(R.string.label_unlock_nsp);
            mUnlockText.setText(R.string.label_controlkey_nsp);
        }
        else if (mPersoType == mOem.OEM_PERSO_TYPE_SP_LOCK) {
            mPersoTypeText.setText(R.string.label_unlock_sp);
            mUnlockText.setText(R.string.label_controlkey_sp);
        }
        else if (mPersoType == mOem.OEM_PERSO_TYPE_CP_LOCK) {
            mPersoTypeText.setText(R.string.label_unlock_cp);
            mUnlockText.setText(R.string.label_controlkey_cp);
        }
        else {
            // An unknown type keeps the layout's default texts. The unlock frame is still built
            // with that type byte.
            log("Err Unknown type");
        }
        
        mControlKeyEntry = (EditText) findViewById(R.id.perso_unlock_control_key_entry);
        mControlKeyEntry.setKeyListener(DialerKeyListener.getInstance());
        
        mEntryPanel = (LinearLayout) findViewById(R.id.perso_unlock_entry_panel);

        mlockButton = (Button) findViewById(R.id.perso_unlock_button);
        mlockButton.setOnClickListener(mlockListener);
        
        mDismissButton = (Button) findViewById(R.id.perso_unlock_button_dismiss);
        mDismissButton.setOnClickListener(mDismissListener);
        
        mStatusPanel = (LinearLayout) findViewById(R.id.perso_unlock_status_panel);
        mStatusText = (TextView) findViewById(R.id.perso_unlock_status_text);
    }

    /**
     * Binds the status layout and sends the status request immediately. The reply fills the labels
     * in the handler's what code 102 branch.
     */
    private void ShowStatusPanel() {
        log("ShowStatusPanel");
        
        mPersoTypeText = (TextView) findViewById(R.id.perso_status_title);
        mPersoTypeText.setText("Personalization Status");

        mDismissButton = (Button) findViewById(R.id.perso_done_button);
        mDismissButton.setOnClickListener(mDismissListener);

        SendGetStatusData();
    }

    /**
     * The case values are the same as OemCommands' type constants 0x05 to 0x08. Each case reads
     * only the entries its lock type shows.
     */
    private void SendLockData() {
        byte [] data = null;

        switch (mPersoType)
        {
            case 0x05:
                data = mOem.PersoNWLockData(mOem.OEM_PERSO_TYPE_NW_LOCK,
                                            mOem.OEM_PERSO_LOCK_MODE,
                                            mMccMncEntry.getText().toString(),
                                            mControlKeyEntry.getText().toString());
                break;
            case 0x06:
                data = mOem.PersoSUBLockData(mOem.OEM_PERSO_TYPE_NW_SUB_LOCK,
                                             mOem.OEM_PERSO_LOCK_MODE,
                                             mMccMncEntry.getText().toString(),
                                             mNSPEntry.getText().toString(),
                                             mControlKeyEntry.getText().toString());
                break;
            case 0x07:
                // SP lock reads mNSPEntry because ShowLockPanel relabels that entry as SP for this
                // type.
                data = mOem.PersoSPLockData(mOem.OEM_PERSO_TYPE_SP_LOCK,
                                            mOem.OEM_PERSO_LOCK_MODE,
                                            mMccMncEntry.getText().toString(),
                                            mNSPEntry.getText().toString(),
                                            mControlKeyEntry.getText().toString());           
                break;
            case 0x08:
                data = mOem.PersoCPLockData(mOem.OEM_PERSO_TYPE_CP_LOCK,
                                            mOem.OEM_PERSO_LOCK_MODE,
                                            mMccMncEntry.getText().toString(),
                                            mNSPEntry.getText().toString(),
                                            mCPEntry.getText().toString(),
                                            mControlKeyEntry.getText().toString());                                
                break;
            default:
                log("err - switch;default");
                data = null;
                break;
        }

        // A null frame comes from an unknown type or an IOException. In that case no request is
        // sent and no reply will arrive.
        if ( data == null ) {
            log("err - data is NULL");
        } else {
            mPhone.invokeOemRilRequestRaw(data, mHandler.obtainMessage(100));
        }
    }

    private void SendUnLockData() {
        // The cast keeps mPersoType's low 16 bits, and the type codes 0x05 to 0x08 pass through
        // unchanged.
        byte [] data = mOem.PersoUnLockData((char) mPersoType, mControlKeyEntry.getText().toString());

        if ( data == null ) {
            log("err - data is NULL");
        } else {
            // What code 101 routes the reply to the unlock branch of mHandler.
            mPhone.invokeOemRilRequestRaw(data, mHandler.obtainMessage(101));
        }
    }

    private void SendGetStatusData() {
        log("SendGetStatusData");
        // The status frame has no user fields, so it depends on nothing entered in the dialog.
        byte [] data = mOem.PersoGetStatusData();

        if ( data == null ) {
            log("err - data is NULL");
        } else {
            mPhone.invokeOemRilRequestRaw(data, mHandler.obtainMessage(102));
        }        
    }
    
    /**
     * Any mode other than REQ_LOCK_MODE shows the unlock text. The same choice holds in
     * indicateError and indicateSuccess.
     */
    private void indicateBusy() {
        if(mRequestMode == REQ_LOCK_MODE)
        {
            mStatusText.setText(R.string.requesting_lock);
        }
        else
        {
            mStatusText.setText(R.string.requesting_unlock);
        }

        // The entry panel is hidden while the status panel shows, so no second click can be made
        // until hideAlert runs.
        mEntryPanel.setVisibility(View.GONE);
        mStatusPanel.setVisibility(View.VISIBLE);
    }

    private void indicateError() {
        if(mRequestMode == REQ_LOCK_MODE)
        {
            mStatusText.setText(R.string.lock_failed);
        }
        else
        {
            mStatusText.setText(R.string.unlock_failed);
        }

        mEntryPanel.setVisibility(View.GONE);
        mStatusPanel.setVisibility(View.VISIBLE);
    }

    private void indicateSuccess() {
        if(mRequestMode == REQ_LOCK_MODE)
        {
            mStatusText.setText(R.string.lock_success);
        }
        else
        {
            mStatusText.setText(R.string.unlock_success);
        }

        mEntryPanel.setVisibility(View.GONE);
        mStatusPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Used only after a failure, to bring the entry fields back for a retry.
     */
    private void hideAlert() {
        mEntryPanel.setVisibility(View.VISIBLE);
        mStatusPanel.setVisibility(View.GONE);
    }

    /**
     * Every message goes out at info level under LOG_TAG, with PROLOG put in front.
     */
    private void log(String msg) {
        Log.i(LOG_TAG, PROLOG + msg);
    }

    /**
     * Builds request frames of this form: byte 0x04, a mode byte, a big-endian 16-bit total length
     * that counts these four header bytes, and then a body. Each builder returns null if writing
     * throws IOException.
     */
    private class OemCommands {
        final char OEM_PERSO_FUNCTAG = 0x04;
        final char OEM_PERSO_SUB_FUNCTAG = 0x00;
        final char OEM_PERSO_TYPE_NW_LOCK = 0x05;
        final char OEM_PERSO_TYPE_NW_SUB_LOCK = 0x06;
        final char OEM_PERSO_TYPE_SP_LOCK = 0x07;
        final char OEM_PERSO_TYPE_CP_LOCK = 0x08;
        /**
         * These mode values are written into the header's second byte and also into the body's
         * mode byte.
         */
        final char OEM_PERSO_UNLOCK_MODE = 0;
        final char OEM_PERSO_LOCK_MODE = 1;
        final char OEM_PERSO_GET_LOCK_STATUS = 2;

        private OemCommands() {            
        }

        /**
         * The body is the type, the mode, a one-byte MCC/MNC length, the MCC/MNC, and then the
         * control key with no length byte.
         */
        byte [] PersoNWLockData(char lockType, char lockMode, String mccMnc, String ControlKey) {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            int fileSize = 0;
            char lengthOfMccMnc = 0;

            lengthOfMccMnc = (char)mccMnc.length();
            
            // The 7 counts the four header bytes plus type, mode and length. With a 5-character
            // MCC/MNC and an 8-character key, 7 + 5 + 8 = 20, the number of bytes written.
            fileSize = 7 + mccMnc.length() + ControlKey.length();

            try {
                dos.writeByte(OEM_PERSO_FUNCTAG);
                // The header mode byte is always the lock constant. The body mode byte comes from
                // the lockMode parameter, which SendLockData also sets to the lock constant.
                dos.writeByte(OEM_PERSO_LOCK_MODE);
                // DataOutputStream writes the short high byte first and keeps only the low 16 bits
                // of fileSize.
                dos.writeShort(fileSize);

                dos.writeByte(lockType);
                dos.writeByte(lockMode);
                // writeByte keeps only the low eight bits, so a length above 255 would not fit
                // this byte.
                dos.writeByte(lengthOfMccMnc);
                // writeBytes writes the low byte of each char, one byte per character, which is
                // why length() matches the byte count used in fileSize.
                dos.writeBytes(mccMnc);
                // The control key has no length prefix. Its length is what is left of the total
                // after the fields before it.
                dos.writeBytes(ControlKey);
            } catch (IOException ex) {
                log("IOException in PersoNWLock Data!!!");
                return null;
            } finally {
                if (dos != null) {
                    try {
                        // Closing the stream has no effect on bos's contents, so toByteArray still
                        // returns every byte written.
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bos.toByteArray();
        }

        /**
         * Same as the network lock frame, with a one-byte NSP length and the NSP inserted before
         * the control key.
         */
        byte [] PersoSUBLockData(char lockType, char lockMode, String mccMnc, String nsp, String ControlKey) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            int fileSize = 0;
            int lengthOfMccMnc = 0;
            int lengthOfNsp = 0;

            lengthOfMccMnc = mccMnc.length();
            lengthOfNsp = nsp.length();

            // The 8 adds the NSP length byte to the seven fixed bytes. With a 5-character MCC/MNC,
            // a 2-character NSP and an 8-character key, 8 + 5 + 2 + 8 = 23 bytes.
            fileSize = 8 + mccMnc.length() + nsp.length() + ControlKey.length();
            
            log("fileSize is " + fileSize);
            log("lengthOfMccMnc is " + mccMnc.length());
            log("lengthOfNsp is " + nsp.length());
            log("lengthOfControlKey is " + ControlKey.length());

            try {
                dos.writeByte(OEM_PERSO_FUNCTAG);
                dos.writeByte(OEM_PERSO_LOCK_MODE);
                dos.writeShort(fileSize);

                dos.writeByte(lockType);
                dos.writeByte(lockMode);
                dos.writeByte(lengthOfMccMnc);
                dos.writeBytes(mccMnc);

                dos.writeByte(lengthOfNsp);
                dos.writeBytes(nsp);

                dos.writeBytes(ControlKey);
            } catch (IOException ex) {
                log("IOException in PersoSUBLock Data!!!");
                return null;
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bos.toByteArray();
        }

        /**
         * Same layout as the subset frame, with the SP string as the second length-prefixed field.
         */
        byte [] PersoSPLockData(char lockType, char lockMode, String mccMnc, String sp, String ControlKey) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            int fileSize = 0;
            int lengthOfMccMnc = 0;
            int lengthOfSp = 0;

            lengthOfMccMnc = mccMnc.length();
            lengthOfSp = sp.length();

            // With a 5-character MCC/MNC, a 2-character SP and an 8-character key this gives 23,
            // the same count as the subset frame.
            fileSize = 8 + mccMnc.length() + sp.length() + ControlKey.length();

            try {
                dos.writeByte(OEM_PERSO_FUNCTAG);
                dos.writeByte(OEM_PERSO_LOCK_MODE);
                dos.writeShort(fileSize);

                dos.writeByte(lockType);
                dos.writeByte(lockMode);
                dos.writeByte(lengthOfMccMnc);
                dos.writeBytes(mccMnc);

                dos.writeByte(lengthOfSp);
                dos.writeBytes(sp);

                dos.writeBytes(ControlKey);
            } catch (IOException ex) {
                log("IOException in PersoSPLock Data!!!");
                return null;
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bos.toByteArray();
        }

        /**
         * Adds a third length-prefixed field, the CP, between the SP and the control key.
         */
        byte [] PersoCPLockData(char lockType, char lockMode, String mccMnc, String sp, String cp, String ControlKey) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            int fileSize = 0;
            int lengthOfMccMnc = 0;
            int lengthOfSp = 0;
            int lengthOfCp = 0;

            lengthOfMccMnc = mccMnc.length();
            lengthOfSp = sp.length();
            lengthOfCp = cp.length();

            // The 9 counts four header bytes, type, mode and three length bytes. With 5, 2, 2 and
            // 8 characters, 9 + 17 = 26 bytes.
            fileSize = 9 + mccMnc.length() + sp.length() + cp.length() + ControlKey.length();

            try {
                dos.writeByte(OEM_PERSO_FUNCTAG);
                dos.writeByte(OEM_PERSO_LOCK_MODE);
                dos.writeShort(fileSize);

                dos.writeByte(lockType);
                dos.writeByte(lockMode);
                dos.writeByte(lengthOfMccMnc);
                dos.writeBytes(mccMnc);

                dos.writeByte(lengthOfSp);
                dos.writeBytes(sp);

                dos.writeByte(lengthOfCp);
                dos.writeBytes(cp);

                dos.writeBytes(ControlKey);
            } catch (IOException ex) {
                log("IOException in PersoCP Data!!!");
                return null;
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bos.toByteArray();
        }

        /**
         * The frame has the header, the type, the unlock mode and the control key; no MCC/MNC or
         * other fields are sent.
         */
        byte [] PersoUnLockData(char lockType, String ControlKey) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            int fileSize = 0;

            char lockMode = OEM_PERSO_UNLOCK_MODE;
            // The 6 is the four header bytes plus type and mode, so an 8-character key gives a
            // 14-byte frame.
            fileSize = 6 + ControlKey.length();

            try {
                dos.writeByte(OEM_PERSO_FUNCTAG);
                dos.writeByte(OEM_PERSO_UNLOCK_MODE);
                dos.writeShort(fileSize);

                dos.writeByte(lockType);
                dos.writeByte(lockMode);
                dos.writeBytes(ControlKey);
            } catch (IOException ex) {
                log("IOException in Perso unlock Data!!!");
                return null;
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bos.toByteArray();
        }

        /**
         * The frame is only the four-byte header, so its length field is 4.
         */
        byte [] PersoGetStatusData() {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            int fileSize = 0;

            fileSize = 4;

            try {
                dos.writeByte(OEM_PERSO_FUNCTAG);
                // The char sum is the int 0 + 2 = 2, written as the mode byte that asks for the
                // lock status.
                dos.writeByte(OEM_PERSO_SUB_FUNCTAG + OEM_PERSO_GET_LOCK_STATUS);
                dos.writeShort(fileSize);
            } catch (IOException ex) {
                log("IOException in PersoGetStatusData Data!!!");
                return null;
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bos.toByteArray();
        }
    }

    /**
     * The tag used by log, with PROLOG put before each message.
     */
    static final String LOG_TAG = "Personalization";
    private static final String PROLOG = "[SimNetworklock] ";
}
