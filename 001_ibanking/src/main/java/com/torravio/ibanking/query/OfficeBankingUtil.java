package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;

/**
 * Utiles para OfficeBanking.
 */
public class OfficeBankingUtil {

    /**
     * Verifica la clave transaccional de un usuario
     *
     * @param user
     *            codigo de usuario
     * @param sequence
     *            clave a verificar
     */
    public static boolean verifyTransactionalPassword(String user, String sequence) throws Exception {

        String password = getRealPassword(sequence);

        TpassworduserKey key = new TpassworduserKey(user, ApplicationDates.getDefaultExpiryTimestamp());
        Tpassworduser puser = Helper.getSession().get(Tpassworduser.class, key);

        Decrypt decrypt = new Decrypt();
        return puser != null && password.compareTo(decrypt.decrypt(puser.getPasswordtransaccional())) == 0;
    }

    /**
     * Obtiene el password verdadero desde cadena de entrada: los primeros 10
     * caracteres son el teclado y el resto son posiciones dentro de el.
     */
    public static String getRealPassword(String sequence) throws Exception {
        StringBuilder password = new StringBuilder();
        String digits = sequence.substring(0, 10);
        String indexes = sequence.substring(10);
        for (int i = 0; i < indexes.length(); i++)
            password.append(digits.charAt(Character.digit(indexes.charAt(i), 10)));
        return password.toString();
    }

    /**
     * Indica si no hay respuesta de validacion o si esta es "0".
     */
    public static boolean isValidationMessage(Detail pDetail) {
        Field field = pDetail.findFieldByName("VALIDATION_RESPONSE");
        return field == null || field.getStringValue().equals("0");
    }
}
