package br.com.zalbenia.escolaemmovimento.nomeescola.utils.task;

/**
 * Produces a value in compute() and receives that same value in deliver(); TaskRunner calls the
 * two in that order.
 */
public interface BackgroundTask<T> {

    T compute();
    void deliver(T delivered);
}
