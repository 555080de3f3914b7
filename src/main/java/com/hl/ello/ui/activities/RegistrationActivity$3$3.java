package com.hl.ello.ui.activities;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Only logs the retriever start. The OTP request is sent regardless of this outcome.
 */
class RegistrationActivity$3$3
        implements OnSuccessListener<Void>
{
    final RegistrationActivity$3 this$1;

    RegistrationActivity$3$3(RegistrationActivity$3 paramRegistrationActivity$3) {
        this$1 = paramRegistrationActivity$3;
    }

    public void onSuccess(Void paramVoid)
    {
        Log.i("response sms", "started request to read sms ");
    }
}
