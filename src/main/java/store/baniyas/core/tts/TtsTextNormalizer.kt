/*
 * Rewrites chat text into speakable form before synthesis by stripping asterisks and spelling out
 * rupee prices and unit abbreviations.
 */
package store.baniyas.core.tts

class TtsTextNormalizer {

    fun normalize(text: String): String {
        var result = text

        // Remove bold/formatting asterisks like **, *
        result = result.replace("\\*\\*|\\*".toRegex(), "")

        // Convert prices: ₹100 or Rs. 100 -> 100 rupaye
        result = result.replace("₹\\s*(\\d+)".toRegex(), "$1 rupaye")
        // Runs after the ₹ rule and is case-sensitive; "Rs. 50" and "Rs50" both become "50
        // rupaye".
        result = result.replace("Rs\\.?\\s*(\\d+)".toRegex(), "$1 rupaye")

        // Convert weights/units: 250g, 500ml, 1kg, 2pcs
        result = result.replace("(?i)\\b(\\d+(?:\\.\\d+)?)\\s*(g|gm|gram|grams)\\b".toRegex(), "$1 gram")
        // Unit rules need word boundaries and ignore case: "250gm" backtracks from g to gm and
        // becomes "250 gram", and "1.5KG" becomes "1.5 kilogram".
        result = result.replace("(?i)\\b(\\d+(?:\\.\\d+)?)\\s*(kg|kilo|kilogram|kilograms)\\b".toRegex(), "$1 kilogram")
        // A bare "l" counts as a unit, so "2 L" becomes "2 liter".
        result = result.replace("(?i)\\b(\\d+(?:\\.\\d+)?)\\s*(l|ltr|liter|liters)\\b".toRegex(), "$1 liter")
        result = result.replace("(?i)\\b(\\d+(?:\\.\\d+)?)\\s*(ml|milliliter|milliliters)\\b".toRegex(), "$1 milliliter")
        // Pieces accept only whole numbers: "2pcs" becomes "2 pieces".
        result = result.replace("(?i)\\b(\\d+)\\s*(pcs|pc|piece|pieces)\\b".toRegex(), "$1 pieces")

        return result
    }
}
