/*
 * Classifies free-text card names by a lower-cased substring search. Null input, input shorter
 * than three characters after trimming, or text with no match gives UNKNOWN.
 */
package ctt.uk.co.api.zaltevel.rest.models.data.enums;

public enum CardType {
    VISA,
    ELECTRON,
    MASTERCARD,
    MAESTRO,
    NCP,
    AMEX,
    DISCOVER,
    UNKNOWN;

    public static CardType getCardType(String type) {
        // Trimming comes first, so " vi " has length 2 and returns UNKNOWN.
        if(type == null || type.trim().length() < 3)
            return UNKNOWN;
        else{
            final String CardType = type.trim().toLowerCase();
            // "electron" is tested before "visa", so "Visa Electron" yields ELECTRON rather than
            // VISA.
            if(CardType.contains("electron")){
                return ELECTRON;
            }else if(CardType.contains("visa")){
                return VISA;
            }else if(CardType.contains("mastercard")){
                return MASTERCARD;
            }else if(CardType.contains("maestro")){
                return MAESTRO;
            }else if(CardType.contains("ncp")){
                return NCP;
            }else if(CardType.contains("amex") || CardType.contains("american")){
                return AMEX;
            }else if(CardType.contains("discover")){
                return DISCOVER;
            }else{
                return UNKNOWN;
            }
        }
    }
}
