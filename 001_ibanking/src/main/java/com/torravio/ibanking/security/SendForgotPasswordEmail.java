/*
 * Resets a user's password to a temporary random one and emails it. The success message goes on
 * the response before any lookup, so a user with no user record or no password record returns
 * quietly with the same message. Otherwise, the terminal for the client IP gives the company and
 * branch whose accounting date sets the new expiry. The encrypted temporary password is saved, and
 * an email carries the plain password and the validity minutes. A one-thread scheduler then runs
 * TemporalPasswordCleaner after VIGENCIAPASSTEMPORAL minutes.
 */
package com.torravio.ibanking.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.gene.Terminal;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.bijection.In;
import com.torravio.security.SecurityCommandNG;
import com.torravio.security.VerifyExpiredPassword;
import com.torravio.security.VerifyTerminal;
import com.torravio.security.common.NotificationsHelper;
import com.torravio.security.maintenance.ResetUserPassword;
import com.torravio.security.util.TemporalPasswordCleaner;

import java.sql.Timestamp;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * Envía un correo para recuperar el password olvidado
 * 
 */
public class SendForgotPasswordEmail extends SecurityCommandNG {

    private static final long serialVersionUID = 1L;
    
    /**
     * Each command instance has its own single-thread scheduler. It is shut down right after one
     * task is scheduled, and that delayed task still runs because by default shutdown lets
     * already-delayed tasks finish.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    
    @In
    private Detail detail;

    public void execute() throws Exception {
        String user = this.detail.getUser();

        GeneralResponse gr = this.detail.getResponse();

        if (gr == null) {
            gr = new GeneralResponse("OK-EMAIL");
            this.detail.setResponse(gr);
        }

        // Set before the user is checked, so the reply reads the same whether or not the user
        // exists.
        gr.setUserMessage("MENSAJE DE RECUPERACION DE PASSWORD ENVIADO SU DIRECCION DE CORREO ELECTRONICO");
       
        TuserKey tuKey = new TuserKey(user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tuser tu = (Tuser) Helper.getBean(Tuser.class, tuKey);

        if (tu == null) {
            return;
        }
        
        TpassworduserKey tpuKey=new TpassworduserKey(user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        
        Tpassworduser tpu=(Tpassworduser) Helper.getBean(Tpassworduser.class, tpuKey);

        if(tpu==null)
            return;
        
        Terminal terminal= VerifyTerminal.getTerminal(this.detail.getIpaddress());
        
        Taccountingdatebranch tsucfcontable=VerifyExpiredPassword.getAccountingdate(terminal.getCpersona_compania(),terminal.getCsucursal());
        
        Decrypt decrypt= new Decrypt();
        
        // The random string is lowercased and then cut to 12 characters; substring throws if it is
        // shorter than 12.
        String newPassword=ResetUserPassword.getRandomString().toLowerCase().substring(0,12);
        
        String encPassword=decrypt.encrypt(newPassword);
        
        // The previous encrypted password and expiry are kept so they can be handed to the
        // scheduled cleaner.
        String currentPassword=tpu.getPassword();
        
        Timestamp currentExpire=tpu.getFcaducidadpassword();
        
        tpu.setPassword(encPassword);
        
        // The validity minutes are only passed to the email and the scheduler; the stored expiry
        // below comes from the accounting date instead.
        Integer minutosVigencia= ParameterHelper.getInstance().obtainParameterNumber("VIGENCIAPASSTEMPORAL",this.detail.getCompany());
        
        Long  accountingDateTimeInMillis=VerifyExpiredPassword.getAccountingDateTime(tsucfcontable.getFcontable()).getTime();
        
        // The expiry is based on the branch accounting date-time returned by
        // VerifyExpiredPassword, not on the current clock.
        tpu.setFcaducidadpassword(new Timestamp(accountingDateTimeInMillis-300000)); //Descuenta 5 minutos
        
        Helper.saveOrUpdate(tpu);
        
        // Notificación por eMail
        
        NotificationsHelper.sendEmailForgotPassword(this.detail, newPassword,minutosVigencia,tsucfcontable.getFcontable());
       
        // The cleaner receives the user, the temporary encrypted password, and the previous
        // password and expiry, and runs after the same number of minutes quoted in the email.
        scheduler.schedule(new TemporalPasswordCleaner(user,encPassword, currentPassword,currentExpire), minutosVigencia, TimeUnit.MINUTES);
        scheduler.shutdown();

    }
}
