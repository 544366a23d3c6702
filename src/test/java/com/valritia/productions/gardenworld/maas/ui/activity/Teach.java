package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the teaching screens show: the texts of a list's rows, and the latest toast. */
final class Teach {

    private Teach() {
    }

    /** Waits for the list's rows, then answers the text each row shows in the view of that id. */
    static List<String> rows(final AdapterView<?> list, final int textId) throws Exception {
        assertTrue(Backends.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** The intent as the started screen gets it: Android carries it parceled, as a copy. */
    static Intent sent(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(Teach.class.getClassLoader());
        return copy;
    }

    static boolean toast(final String text) throws Exception {
        return Backends.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
