/*
 * Enum table of per-country prayer-time presets. Each constant holds a calculation method index, a
 * juristic method flag and a colon-separated string of six minute adjustments. forCountry matches
 * a country code against constant names and returns the constant, whose plain getters expose the
 * values. findByCountry and getManualChange are aliases of forCountry and getManualAdjustments.
 */
package app.rentavia;

/**
 * Prayer-time calculation settings of the countries that have an official method, named by their
 * ISO 3166 alpha-2 code. The calculation method is an index of PrayerTimeCalculator.METHODS (0 Muslim
 * World League, 1 Egyptian, 2 Karachi, 3 Umm al-Qura, 4 Dubai, 5 Moonsighting Committee, 6 North
 * America, 7 Kuwait, 8 Qatar, 9 Singapore), the juristic method is 0 for the standard asr and 1 for
 * Hanafi, and the manual adjustments are the minutes added to fajr, shuruq, duhr, asr, maghrib and
 * isha.
 */
public enum CalcPreset {
    /**
     * Every preset shown has all six adjustments set to zero, so choosing a country here changes
     * only the two method values.
     */
    SA(3, 0, "0:0:0:0:0:0"),
    EG(1, 0, "0:0:0:0:0:0"),
    PK(2, 1, "0:0:0:0:0:0"),
    AE(4, 0, "0:0:0:0:0:0"),
    KW(7, 0, "0:0:0:0:0:0"),
    QA(8, 0, "0:0:0:0:0:0"),
    SG(9, 0, "0:0:0:0:0:0"),
    GB(5, 0, "0:0:0:0:0:0"),
    US(6, 0, "0:0:0:0:0:0"),
    /**
     * US and CA share method 6, so a method index does not map back to a single country.
     */
    CA(6, 0, "0:0:0:0:0:0");

    private final int calcMethod;
    private final int juristicMethod;
    private final String manualAdjustments;

    CalcPreset(int calcMethod, int juristicMethod, String manualAdjustments) {
        this.calcMethod = calcMethod;
        this.juristicMethod = juristicMethod;
        this.manualAdjustments = manualAdjustments;
    }

    /**
     * Returns null when the country has no preset.
     */
    public static CalcPreset forCountry(String countryCode) {
        for (CalcPreset preset : values()) {
            // The comparison ignores case, so "gb" and "GB" both give GB. A null countryCode never
            // matches, because equalsIgnoreCase returns false for null, and the method returns
            // null.
            if (preset.name().equalsIgnoreCase(countryCode)) {
                return preset;
            }
        }
        return null;
    }

    public static CalcPreset findByCountry(String countryCode) {
        return forCountry(countryCode);
    }

    public int getCalcMethod() {
        return calcMethod;
    }

    public int getJuristicMethod() {
        return juristicMethod;
    }

    public String getManualAdjustments() {
        return manualAdjustments;
    }

    public String getManualChange() {
        return manualAdjustments;
    }
}
