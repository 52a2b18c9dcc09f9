// Stand-in for the Google Places SDK (2.x/3.x API) Autocomplete widget.
// Why: the Places SDK is a closed Google service that this build does not use. Building the
// autocomplete intent throws, so the caller falls back to the app's own city chooser.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

/**
 * Both getPlaceFromIntent and build throw UnsupportedOperationException, where the SDK returns the
 * chosen Place or a launch Intent; the builder's mode, fields and type filter are ignored.
 */
public final class Autocomplete {

    public static Place getPlaceFromIntent(Intent intent) {
        throw new UnsupportedOperationException("Places autocomplete is not available in this build");
    }

    public static class IntentBuilder {

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setTypeFilter(TypeFilter typeFilter) {
            return this;
        }

        public Intent build(Context context) {
            throw new UnsupportedOperationException("Places autocomplete is not available in this build");
        }
    }
}
