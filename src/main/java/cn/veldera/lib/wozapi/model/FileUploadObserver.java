/*
 * Maps RxJava's Observer onto upload callbacks: every onNext counts as a success, onError as a
 * failure, and onComplete does nothing. onProgress is not called here; the uploading code must
 * call it.
 */
package cn.veldera.lib.wozapi.model;

import io.reactivex.Observer;

/**
 * Observer of an upload: the result reaches onUploadSuccess, a failure onUploadFail, and the
 * sent share of the file (0..100) onProgress while the upload runs.
 */
public abstract class FileUploadObserver<T> implements Observer<T> {

    @Override
    public void onNext(T t) {
        onUploadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onUploadFail(e);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onUploadSuccess(T t);

    public abstract void onUploadFail(Throwable e);

    public abstract void onProgress(int progress);
}
