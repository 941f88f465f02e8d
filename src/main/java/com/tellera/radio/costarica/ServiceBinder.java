package com.tellera.radio.costarica;

import android.os.Binder;

/**
 * What a service returns from onBind: it gives the bound caller the service itself.
 */
public class ServiceBinder<T> extends Binder
{
    private final T service;

    public ServiceBinder(T service)
    {
        this.service = service;
    }

    public T getService()
    {
        return service;
    }
}
