// Stand-in for the host's request processing: runs named commands on one Detail in one MAIN transaction.
package com.torravio.processor;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.processor.bijection.In;
import com.torravio.processor.bijection.Out;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.query.QueryCommand;
import com.torravio.security.SecurityCommand;
import com.torravio.security.SecurityCommandNG;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class TransactionRunner {

	private static final String USAGE = "usage: TransactionRunner <request.xml> <command class>[=parameter] ...";

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println(USAGE);
			return;
		}
		String xml = new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8");
		Detail detail = run(new Detail(new XMLParser(xml)), Arrays.copyOfRange(args, 1, args.length));
		System.out.println(detail.toXml());
	}

	public static Detail run(Detail detail, String... commands) {
		Session session = HbSession.getInstance().getSession();
		Helper.setSession(session);
		Transaction transaction = session.beginTransaction();
		Detail current = detail;
		try {
			for (String command : commands) {
				Detail result = execute(current, command);
				if (result != null) {
					current = result;
				}
			}
			transaction.commit();
		} catch (Exception e) {
			end(transaction, e instanceof TorravioCommitableException);
			if (e instanceof TorravioException) {
				TorravioException te = (TorravioException) e;
				current.setResponse(new GeneralResponse(te.getCode(), te.getFormattedMessage()));
			} else {
				TorravioLogger.getLogger().error("Command failed", e);
				current.setResponse(new GeneralResponse("ERROR", e.getMessage() != null ? e.getMessage() : e.toString()));
			}
		} finally {
			Helper.closeAuxiliarSession();
			Helper.setSession(null);
			if (session.isOpen()) {
				session.close();
			}
		}
		return current;
	}

	private static void end(Transaction transaction, boolean commit) {
		try {
			if (commit) {
				transaction.commit();
				return;
			}
		} catch (RuntimeException e) {
			TorravioLogger.getLogger().error("Commit failed", e);
		}
		try {
			if (transaction.getStatus().canRollback()) {
				transaction.rollback();
			}
		} catch (RuntimeException e) {
			TorravioLogger.getLogger().error("Rollback failed", e);
		}
	}

	private static Detail execute(Detail detail, String command) throws Exception {
		int equals = command.indexOf('=');
		String className = equals < 0 ? command : command.substring(0, equals);
		Object instance = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		if (instance instanceof Command) {
			((Command) instance).setParameter(equals < 0 ? null : command.substring(equals + 1));
		}
		if (instance instanceof QueryCommand) {
			return ((QueryCommand) instance).execute(detail);
		}
		if (instance instanceof MaintenanceCommand) {
			return ((MaintenanceCommand) instance).executeNormal(detail);
		}
		if (instance instanceof SecurityCommand) {
			return ((SecurityCommand) instance).execute(detail);
		}
		if (instance instanceof AbstractCommand) {
			return ((AbstractCommand) instance).executeCommand(detail);
		}
		if (instance instanceof SecurityCommandNG) {
			return executeInjected((SecurityCommandNG) instance, detail);
		}
		throw new IllegalArgumentException(className + " is not a command");
	}

	private static Detail executeInjected(SecurityCommandNG command, Detail detail) throws Exception {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> type = command.getClass(); type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.isAnnotationPresent(In.class) || field.isAnnotationPresent(Out.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		for (Field field : fields) {
			In in = field.getAnnotation(In.class);
			if (in == null) {
				continue;
			}
			if (in.name().length() == 0 && field.getType() == Detail.class) {
				field.set(command, detail);
				continue;
			}
			String name = in.name().length() > 0 ? in.name() : field.getName().toUpperCase();
			com.torravio.dto.management.Field source = detail.findFieldByName(name);
			Object value = source == null ? null : BeanManager.convertObject(source.getValue(), wrapper(field.getType()));
			if (value != null) {
				field.set(command, value);
			} else if (in.required()) {
				throw new TorravioException("BIJ001", "EL CAMPO {0} ES REQUERIDO", name);
			}
		}
		try {
			command.execute();
		} finally {
			shutDownSchedulers(command);
		}
		for (Field field : fields) {
			if (field.isAnnotationPresent(In.class) && field.getType() == Detail.class && field.get(command) != null) {
				detail = (Detail) field.get(command);
			}
		}
		for (Field field : fields) {
			if (field.isAnnotationPresent(Out.class)) {
				detail.findFieldByNameCreate(field.getName().toUpperCase()).setValue(field.get(command));
			}
		}
		return detail;
	}

	// A scheduler the command keeps for itself takes no more tasks; its pending delayed tasks still run, and the
	// runner ends after them, as the host would keep running.
	private static void shutDownSchedulers(Object command) throws IllegalAccessException {
		for (Field field : command.getClass().getDeclaredFields()) {
			if (ExecutorService.class.isAssignableFrom(field.getType())) {
				field.setAccessible(true);
				((ExecutorService) field.get(command)).shutdown();
			}
		}
	}

	private static Class<?> wrapper(Class<?> type) {
		if (type == int.class) {
			return Integer.class;
		}
		if (type == long.class) {
			return Long.class;
		}
		if (type == boolean.class) {
			return Boolean.class;
		}
		return type;
	}

}
