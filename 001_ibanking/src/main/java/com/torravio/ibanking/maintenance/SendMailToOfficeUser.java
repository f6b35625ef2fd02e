/*
 * Sends office-banking notification mails, and the value of TIPOCORREO picks which kind.
 * executeNormal reads the mail fields from the incoming Detail. When PASS is absent, it fills it
 * by decrypting a password stored in the TUSUARIOPASSWORD table, then sends the mails for the
 * chosen flow. Recipient addresses come either from USER_MAIL or from a user-mapping query.
 * Subjects and bodies come from the "mail" configuration and are filled by MessageFormat. The
 * requesting user's address, captured first into userEmail, receives the copy mails, and PASS is
 * removed from the Detail before it is returned.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.MailSender;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.security.common.NotificationsHelper;

import java.text.MessageFormat;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

public class SendMailToOfficeUser extends MaintenanceCommand {

    /**
     * Loaded once for the class; every subject and body key read below must exist in this
     * configuration or getString yields no template.
     */
    private static final Configuration CONFIG = PropertiesHandler.getConfig("mail");

    private static final long serialVersionUID = 1L;

    /**
     * HQL over address records of type 'CE' for one person, valid at expDate; a caller must bind
     * both cperson and expDate.
     */
    public static final String SENTENCE_EMAIL = "from com.torravio.hb.persistence.person.Taddressperson ta where "
            + "ta.pk.cpersona=:cperson " + " and ta.pk.fhasta=:expDate"
            + " and ta.ctipodireccion='CE'";

    /**
     * HQL returning a single email column; getEmailFromOBUser binds all four named parameters,
     * with id taken from the IDENTIFICACION field and expDate from the default expiry timestamp.
     */
    public static final String OBUSER_EMAIL = 
        "select o.email " +
        "from com.torravio.hb.persistence.uci.Tusermapping o " +
        "where o.pk.codigousuario=:user_real " +
        "and o.pk.codigocaja=:id " +
        "and o.pk.ctipobanca='2' " +
        "and o.cusuario=:user_system  " + 
        "and o.pk.fhasta=:expDate ";

    /**
     * Set at the start of each executeNormal call and read by the copy mails later in that same
     * call, so it must be assigned before any send method runs.
     */
    private String userEmail;

    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        this.userEmail = NotificationsHelper.getUserEmail(detail.getUser());


        // TIPOCORREO must hold a value, because mailType is dereferenced by equals below.
        String mailType = (String) detail.findFieldByNameCreate("TIPOCORREO").getValue();
        String usermail = (String) detail
                .findFieldByNameCreate("USER_MAIL").getValue();
        String newUser = (String) detail.findFieldByNameCreate("CUSER").getValue();
        String password = (String) detail.findFieldByNameCreate("PASS").getValue();
        String ident = (String) detail.findFieldByNameCreate("IDENTIFICACION").getValue();

        // A caller-supplied PASS wins; otherwise the stored password is decrypted into the Detail,
        // or "" is stored when none exists.
        if (password == null) {
            detail.findFieldByNameCreate("PASS").setValue(getOBPassword(detail));
            password = (String) detail.findFieldByNameCreate("PASS").getValue();
        }

        if (mailType.equals("REG")) {
            sendMailFromUserRegister(detail, password, ident);
        } else if (mailType.equals("RES")) {
            sendMailFromResetPassword(detail, password);
        } else if (mailType.equals("TRANPW")) {
            detail.findFieldByNameCreate("PASS").setValue(getOBTransactionalPassword(detail));
            password = (String) detail.findFieldByNameCreate("PASS").getValue();
            sendMailFromResetTransactionalPassword(detail, password);
        } else {
            // Any other type sends straight to USER_MAIL only when both CUSER and USER_MAIL are
            // given; otherwise it falls back to the reset flow with a looked-up address.
            if (newUser != null && usermail != null) {
                sendMailToOBUser(newUser, password, usermail, ident);

                sendMailToOBUserCopy(newUser, usermail, this.userEmail, ident);
            } else {
                sendMailFromResetPassword(detail, password);
            }
        }

        // The clear-text password was only needed for the mail bodies, so it is not handed back in
        // the response.
        detail.removeField("PASS");
        return detail;
    }

    /**
     * Scans the records in order and decrypts the first non-null PASSWORD; for records [null, "x"]
     * it returns decrypt("x"). It returns "" when the table is missing, empty, or has no value.
     */
    private String getOBPassword(Detail detail) throws Exception {
        Table tabla = detail.findTableByName("TUSUARIOPASSWORD");
        if (tabla != null && tabla.getRecordCount() > 0) {
            for (Record record : tabla.getRecords()) {
                Field field = record.findFieldByName("PASSWORD");

                if (field != null && field.getValue() != null) {
                    String password = field.getStringValue();
                    Decrypt decrypt = new Decrypt();
                    return decrypt.decrypt(password);

                }
            }
        }

        return "";
    }

    /**
     * Same scan as getOBPassword, but it reads the PASSWORDTRANSACCIONAL field.
     */
    private String getOBTransactionalPassword(Detail detail) throws Exception {
        Table tabla = detail.findTableByName("TUSUARIOPASSWORD");
        if (tabla != null && tabla.getRecordCount() > 0) {
            for (Record record : tabla.getRecords()) {
                Field field = record.findFieldByName("PASSWORDTRANSACCIONAL");

                if (field != null && field.getValue() != null) {
                    String password = field.getStringValue();
                    Decrypt decrypt = new Decrypt();
                    return decrypt.decrypt(password);

                }
            }
        }

        return "";
    }

    /**
     * id and ident both come from IDENTIFICACION. All three keys must be non-null, and nothing is
     * sent when the lookup yields no address.
     */
    private void sendMailFromUserRegister(Detail detail, String password,
            String ident) throws Exception {
        String id = (String) detail.findFieldByNameCreate("IDENTIFICACION").getValue();
        String user_real = (String) detail.findFieldByNameCreate("USUARIO_REAL").getValue();
        String user_system = (String) detail.findFieldByNameCreate("USUARIO_SISTEMA").getValue();
        // A blank USUARIO_SISTEMA falls back to CUSUARIOREAL; the same fallback appears in both
        // reset flows.
        if(StringUtils.isBlank(user_system)) {
            user_system = (String) detail.findFieldByNameCreate("CUSUARIOREAL").getValue();
        }

        if (id != null && user_real != null && user_system != null) {
            String email = getEmailFromOBUser(user_real, id, user_system);

            if (email != null) {
                sendMailToOBUser(user_real, password, email, id);
                sendMailToOBUserCopy(user_real, email, this.userEmail, ident);
            }
        }
    }

    /**
     * Unlike registration, only id and user_real are checked, so a null user_system is bound into
     * the query as it is.
     */
    private void sendMailFromResetPassword(Detail detail, String password) throws Exception {
        String id = (String) detail.findFieldByNameCreate("IDENTIFICACION").getValue();
        String user_real = (String) detail.findFieldByNameCreate("USUARIO_REAL").getValue();
        String user_system = (String) detail.findFieldByNameCreate("USUARIO_SISTEMA").getValue();
        if(StringUtils.isBlank(user_system)) {
            user_system = (String) detail.findFieldByNameCreate("CUSUARIOREAL").getValue();
        }
        if (id != null && user_real != null) {
            String email = getEmailFromOBUser(user_real, id, user_system);
            if (email != null) {
                sendMailToOBUserReset(user_real, password, email, id);
            }
        }

    }

    /**
     * Same lookup as sendMailFromResetPassword, but it uses the transactional-password templates.
     */
    private void sendMailFromResetTransactionalPassword(Detail detail, String password) throws Exception {
        String id = (String) detail.findFieldByNameCreate("IDENTIFICACION").getValue();
        String user_real = (String) detail.findFieldByNameCreate("USUARIO_REAL").getValue();
        String user_system = (String) detail.findFieldByNameCreate("USUARIO_SISTEMA").getValue();
        if(StringUtils.isBlank(user_system)) {
            user_system = (String) detail.findFieldByNameCreate("CUSUARIOREAL").getValue();
        }

        if (id != null && user_real != null) {
            String email = getEmailFromOBUser(user_real, id, user_system);
            if (email != null) {
                sendMailToOBUserResetTransPassw(user_real, password, email, id);
            }
        }
    }

    /**
     * Template arguments: {0} user, {1} password, {2} address, {3} identification.
     */
    private void sendMailToOBUser(String newUser, String password, String usermail, String identificacion) throws Exception {

        sendFormattedMail(
        CONFIG.getString("mail.officebanking.user.subject"),
        CONFIG.getString("mail.officebanking.user.text"), 
                usermail, new Object[] { newUser, password, usermail, identificacion });
    }

    /**
     * Goes to the requesting user's address. {1} is the user's address instead of the password,
     * and the subject is shared with the user mail.
     */
    private void sendMailToOBUserCopy(String newUser, String usermail, String sendmail, String identificacion) throws Exception {
        sendFormattedMail(CONFIG.getString("mail.officebanking.user.subject"),
                CONFIG.getString("mail.officebanking.user.text.copy"), sendmail,
                new Object[] { newUser, usermail, sendmail, identificacion });

    }

    private void sendMailToOBUserReset(String newUser, String password, String usermail, String identificacion) throws Exception {

        sendFormattedMail(CONFIG.getString("mail.officebanking.user.subject.resetpw"),
                CONFIG.getString("mail.officebanking.user.text.resetpw"),
                usermail, new Object[] { newUser, password, usermail, identificacion });
    }

    private void sendMailToOBUserResetTransPassw(String newUser, String password, String usermail, String identificacion) throws Exception {

        sendFormattedMail(CONFIG.getString("mail.officebanking.user.subject.resetpwtran"),
                CONFIG.getString("mail.officebanking.user.text.resetpwtran"),
                usermail, new Object[] { newUser, password, usermail, identificacion });
    }

    /**
     * Any query failure is logged and turned into null, which the callers treat as "send nothing".
     */
    private String getEmailFromOBUser(String user_real, String id,
            String user_system) throws Exception {
        UtilHB utilHB = new UtilHB();
        
        utilHB.setSentence(OBUSER_EMAIL);
        utilHB.setString("user_real", user_real);
        utilHB.setString("id", id);
        utilHB.setString("user_system", user_system);
        utilHB.setTimestamp("expDate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        try {
            return (String) utilHB.getObject();
        } catch (Exception e) {
            TorravioLogger.getLogger().error(e);
        }

        return null;
    }

    /**
     * MessageFormat treats single quotes in the template as quoting, so a literal apostrophe must
     * be written twice in the configuration.
     */
    private void sendFormattedMail(String subject, String text, String mail, Object[] params) throws Exception {

        sendMail(subject, MessageFormat.format(text, params), mail);

    }

    /**
     * The address is trimmed, so it must be non-null. The send runs through MailSender.start
     * rather than inline.
     */
    private void sendMail(String subject, String text, String email) {
        MailSender ms = new MailSender(subject, text, email.trim());
        ms.start();
    }

    /**
     * There is no compensating action; the detail is returned unchanged.
     */
    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
