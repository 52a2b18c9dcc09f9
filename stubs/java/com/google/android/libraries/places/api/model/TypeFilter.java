// Stand-in for the Google Places SDK (2.x/3.x API) TypeFilter.
// Why: the Places SDK is a closed Google service that this build does not use.
package com.google.android.libraries.places.api.model;

/**
 * Only CITIES, unlike the SDK's several type filters.
 */
public enum TypeFilter {
    CITIES
}
