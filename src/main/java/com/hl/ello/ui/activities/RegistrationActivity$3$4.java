package com.hl.ello.ui.activities;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * A failed retriever start is only logged. The OTP request still goes out, and the code can be
 * typed by hand.
 */
class RegistrationActivity$3$4
        implements OnFailureListener
{
    final RegistrationActivity$3 this$1;

    RegistrationActivity$3$4(RegistrationActivity$3 paramRegistrationActivity$3) {
        this$1 = paramRegistrationActivity$3;
    }

    public void onFailure(Exception paramException)
    {
        Log.i("response sms", "Failed to initiate request to read sms ");
    }
}
