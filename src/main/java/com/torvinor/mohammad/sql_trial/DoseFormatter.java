/*
 * Builds dose display text. Numbers get a fraction-digit count chosen from their fractional part,
 * and dose amounts become mg or mcg, optionally per kilogram. Colored text is made from HTML font
 * tags. formatDose passes its amount through formatNumber, and applyColorTokens swaps two-letter
 * markers for the tags from openColorTag and closeFontTag, using the hex values in ColorCodes.
 */
package com.torvinor.mohammad.sql_trial;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public final class DoseFormatter {


    public String closeFontTag() {
        return "</font>";
    }

    /**
     * Only the static labels, ivInjection and vial, can be read without an instance.
     */
    public static class DosageFormLabels {

        String tablet = "tab";
        String ampoule = "amp";
        String syrup = "syrup";
        String capsule = "cap";
        String suspension = "susp";
        String drops = "drops";
        static String ivInjection = "iv inj";
        String imInjection = "im inj";
        String ivSolution = "iv solution";
        String recInjection = "rec inj";
        static String vial = "vial";

    }

    public static class RouteLabels {

        String oral = "po";
        String injection = "inj";
        String ivSolution = "iv solution";
        String ivInjection = "iv inj";
        String imInjection = "im inj";
        String recInjection = "rec inj";

    }

    public static class ColorCodes {

        static String red = "#ff0000";
        static String green = "#1a8a0a";
        static String blue = "#0000FF";
        String black = "#000000";

    }

    public String openColorTag(String colorValue) {

        return ("<font color='" + colorValue + "'>");

    }

    public String formatNumber(double value) {

        BigDecimal number, fractionPart;
        double fraction;
        NumberFormat nf2 = NumberFormat.getInstance(Locale.ENGLISH);
        try {

            // Building from the printed string keeps the decimal as shown, so 2.5 yields a
            // remainder of exactly 0.5.
            number = new BigDecimal(String.valueOf(value));
            fractionPart = number.remainder(BigDecimal.ONE);
            // The fractional part, e.g. 2.5 gives 0.5.
            fraction = Double.valueOf(String.valueOf(fractionPart));

            // Worked cases: 3.04 is above 1 with fraction 0.04, so it prints "3"; 0.05 keeps up to
            // three digits, "0.05"; 2.5 keeps two, "2.5"; a fraction from 0.99 up to 1 keeps one.
            if (value > 1 && fraction < .099) {
                nf2.setMaximumFractionDigits(0);
            } else if (fraction < .099)
                nf2.setMaximumFractionDigits(3);
            else if (fraction < .99)
                nf2.setMaximumFractionDigits(2);
            else if (fraction < 1)
                nf2.setMaximumFractionDigits(1);

            // Whole numbers always print without decimals, including 0 and 1, which the first
            // branch does not cover.
            if(fraction == 0) {
                nf2.setMaximumFractionDigits(0);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return nf2.format(value);

    }


    public String formatDose(double inputDose, String drugUnit, double weight) {
        // The input is divided by 60 before the unit is chosen: 120 gives 2 and prints "2mg",
        // while 30 gives 0.5, which is below 0.99, becomes 500 and prints "500mcg".
        double dose = inputDose / 60;
        String unit = null;
        if (dose >= .99) {
            unit = "mg";
        } else {
            dose *= 1000;
            unit = "mcg";
        }

        // Only the exact text "mg/kg/dose" divides by weight after the unit is picked, so 120 with
        // weight 10 prints "0.2mg/kg"; drugUnit must be non-null.
        if (drugUnit.equals("mg/kg/dose")) {

            dose = dose / weight;
            unit += "/kg";

        }

        return formatNumber(dose) + unit;

    }

    public String wrapInColor(String input, String colorValue) {

        return "<font color='" + colorValue + "'>" + input + "</font>";

    }

    /**
     * "#RRxRR#" becomes x wrapped in red, and GG and BB work the same way for green and blue; each
     * marker is replaced wherever it appears, whether or not it has a partner.
     */
    public String applyColorTokens(String input) {
        input = input
                .replace("#RR", this.openColorTag(ColorCodes.red))
                .replace("RR#", this.closeFontTag())
                .replace("#GG", this.openColorTag(ColorCodes.green))
                .replace("GG#", this.closeFontTag())
                .replace("#BB", this.openColorTag(ColorCodes.blue))
                .replace("BB#", closeFontTag());
        return input;

    }

}
