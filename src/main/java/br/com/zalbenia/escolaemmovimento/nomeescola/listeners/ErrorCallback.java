/*
 * Receives the exception of a failed call; it has one abstract method.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.listeners;

/**
 * Failure half of a service call; the success half is a Volley Response.Listener.
 */
public interface ErrorCallback {
    void onError(Exception error);
}
