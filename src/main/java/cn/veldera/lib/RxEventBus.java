/*
 * Provides one process-wide event bus. emit pushes any object into a serialized PublishSubject.
 * Each on call subscribes a consumer that gets only events of the given type, on the Android main
 * thread. Subscriptions are grouped in CompositeDisposables under a string key: the event class's
 * canonical name, or a caller key for DpsActionRequest listeners. un, clear and clean dispose
 * every consumer under a key at once. Events emitted with no subscriber are dropped, since a
 * PublishSubject only relays to current observers.
 */
package cn.veldera.lib;

import android.util.Log;

import cn.veldera.lib.POCO.DpsActionRequest;
import cn.veldera.lib.wozkit.WozLogger;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RxEventBus {
    private Subject<Object> subject;

    private static volatile RxEventBus instance;

    private HashMap<String, CompositeDisposable> subscriptions;

    private RxEventBus(){
        // toSerialized makes onNext calls from several threads reach observers one at a time.
        this.subject = PublishSubject.create().toSerialized();
    }

    /**
     * 获取单例
     */
    public static RxEventBus of(){
        // Double-checked locking; the volatile field keeps other threads from seeing a partly
        // built instance.
        if(instance == null){
            synchronized (RxEventBus.class){
                if(instance == null){
                    instance = new RxEventBus();
                }
            }
        }
        return instance;
    }

    /**
     * 发送事件
     */
    public void emit(Object event){
        subject.onNext(event);
    }

    /**
     * 是否有订阅者
     */
    public boolean hasObservers(){
        return subject.hasObservers();
    }


    /**
     * 订阅事件
     */
    public <T>void on(Class<T> eventType, Consumer<T> call){
        // The map is created lazily, so every reader below checks for null first.
        if(subscriptions==null)
            subscriptions = new HashMap<String, CompositeDisposable>();

        // BUFFER queues events a slow consumer has not yet taken. ofType passes instances of
        // eventType and its subclasses. If the consumer throws, RxJava routes the error to the
        // logger and cancels this subscription, so later events are not delivered to it.
        Disposable subscription = subject.toFlowable(BackpressureStrategy.BUFFER)
                .ofType(eventType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(call,ex->{
                    WozLogger.e(ex.getLocalizedMessage());
                    ex.printStackTrace();
                });
        String key = eventType.getCanonicalName();
        CompositeDisposable compositeDisposable;
        // A second on with the same type adds another consumer under the key rather than replacing
        // the first, so both receive each event.
        if(subscriptions.get(key)!=null){
            compositeDisposable = subscriptions.get(key);
            compositeDisposable.add(subscription);
        }
        else{
            compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(subscription);
            subscriptions.put(key,compositeDisposable);
        }
    }

    /**
     * Each listener gets every DpsActionRequest whatever its key; the key only lets it be disposed
     * apart from others, for example un("a") leaves a listener under "b" running.
     */
    public void on(String key,Consumer<DpsActionRequest> call){
        if(subscriptions==null)
            subscriptions = new HashMap<String, CompositeDisposable>();
        Disposable subscription = subject.toFlowable(BackpressureStrategy.BUFFER)
                .ofType(DpsActionRequest.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(call,ex->{
                    WozLogger.e(ex.getLocalizedMessage());
                    ex.printStackTrace();
                });
        CompositeDisposable compositeDisposable;
        if(subscriptions.get(key)!=null){
            compositeDisposable = subscriptions.get(key);
            compositeDisposable.add(subscription);
        }
        else{
            compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(subscription);
            subscriptions.put(key,compositeDisposable);
        }

    }

    /**
     * 取消订阅
     */
    public <T>void un(Class<T> eventType) {
        // Disposes every consumer registered for this type, not just one.
        if (subscriptions == null)
            return;
        String key = eventType.getCanonicalName();
        CompositeDisposable compositeDisposable = subscriptions.get(key);
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            subscriptions.remove(key);
        }
    }


    public void un(String key) {
        if (subscriptions == null)
            return;
        // A key mapped to a null value is still removed below.
        if(!subscriptions.containsKey(key))
            return;
        if(subscriptions.get(key)!=null) {
            subscriptions.get(key).dispose();
        }
        subscriptions.remove(key);
    }



    public void clear(){
        if (subscriptions == null)
            return;
        // Disposes every group before emptying the map, so no consumer outlives its entry.
        for (CompositeDisposable compositeDisposable : subscriptions.values()) {
            compositeDisposable.dispose();
        }
        subscriptions.clear();
    }

    public void log(){
        if (subscriptions != null) {
            // Logs each key, or a separate message when the map exists but is empty or was never
            // created.
            if(subscriptions.entrySet().size()>0) {
                for (Map.Entry<String, CompositeDisposable> entry : subscriptions.entrySet()) {
                    Log.i("RxEventBus", entry.getKey());
                }
            }else
                Log.i("RxEventBus","0 注册");
        } else
            Log.i("RxEventBus","尚无事件注册");
    }
    public Set<String> KeySet()
    {
        if (subscriptions != null) {
            // Returns the map's live key view, so later on or un calls change what the caller
            // sees.
            return subscriptions.keySet();
        }
        // Returns an empty set when nothing was ever registered.
        return new HashMap<String,CompositeDisposable>().keySet();
    }
    public int Size()
    {
        if (subscriptions != null) {
            return subscriptions.size();
        }
        return 0;
    }
    public boolean HasKey(String key) {
        if (subscriptions != null) {
            return subscriptions.containsKey(key);
        }
        return false;
    }

    public <T>boolean HasKey(Class<T> eventType) {
        if (subscriptions != null) {
            String key = eventType.getCanonicalName();
            return subscriptions.containsKey(key);
        }
        return false;
    }

    public void clean(){
        // Same as clear.
        clear();
    }
}
