package hu.obritor.teralite.format;

import java.util.Locale;

public class Formats {

    /**
     * Always uses a dot as decimal separator whatever the device locale, so formatDecimal(3.14159,
     * 2) gives "3.14".
     */
    public static String formatDecimal(double number, int decimalPlaces) {
        // Créer un modèle de format décimal
        String pattern = "%." + decimalPlaces + "f";

        // Utiliser le modèle pour formater le nombre
        return String.format(Locale.US, pattern, number);
    }

    /**
     * Numbers already at least length digits come back unchanged; a negative number gets zeros
     * before its minus sign, so padWithZeros(-5, 3) gives "0-5".
     */
    public static String padWithZeros(int number, int length) {
        // Convertir le nombre en chaîne
        String numStr = String.valueOf(number);

        // Calculer le nombre de zéros nécessaires
        int zerosToAdd = length - numStr.length();

        // Si la longueur actuelle est déjà suffisante, retourner la chaîne telle quelle
        if (zerosToAdd <= 0) {
            return numStr;
        }

        // Construire la chaîne avec des zéros
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < zerosToAdd; i++) {
            result.append(0);
        }

        // Ajouter le nombre original après les zéros
        result.append(number);

        return result.toString();
    }
}
