/*
 * Keeps an in-memory, capped list of log messages, but only in test builds; in other builds, add
 * does nothing. Each add sends a local broadcast with no extras, so a receiver has to read the
 * list through getLastMessages or getAllMessages. Every public method locks on the class and
 * returns a copy.
 */
package no.rensavo.lib.utils;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;

public class RuntimeLogger {

	private static final int MAX_SIZE = 1000;
	private static final int MESSAGES_TO_SHOW = 8;

	/**
	 * Read once, when the class is loaded.
	 */
	private static boolean isTest = BeatApp.solver().config().isTestVersion();

	private static List<RuntimeLogMessage> listMessages = new ArrayList<>();

	public static synchronized void add(String message, boolean isError) {
		if(!isTest)
			return;
		// At 1000 messages, the newest 500 (indexes 500 to 999) are kept, so the list holds 501
		// messages after this add.
		if(listMessages.size() >= MAX_SIZE){
			// copy the kept half so the dropped messages are released
			listMessages = new ArrayList<>(listMessages.subList(MAX_SIZE/2, listMessages.size()));
		}
		RuntimeLogMessage runtimeLogMessage = new RuntimeLogMessage(message, isError);
		listMessages.add(runtimeLogMessage);
		broadcast();
	}

	public static synchronized List<RuntimeLogMessage> getLastMessages(){
		// With fewer than 8 messages, all of them are returned.
		if(listMessages.size()  - MESSAGES_TO_SHOW < 0){
			return new ArrayList<>(listMessages);
		}
		List<RuntimeLogMessage> listMessagesSubList = listMessages.subList(listMessages.size() - MESSAGES_TO_SHOW, listMessages.size());
		return new ArrayList<>(listMessagesSubList);
	}

	public static synchronized List<RuntimeLogMessage> getAllMessages(){
		return new ArrayList<>(listMessages);
	}

	public static synchronized void clear() {
		listMessages = new ArrayList<>();
	}

	/**
	 * Runs while add still holds the class lock.
	 */
	private static void broadcast(){
		Intent intent = new Intent("no.rensavo.RUNTIME_LOG_UPDATE");
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
	}
}
