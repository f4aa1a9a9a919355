// Stand-in for androidx.lifecycle's obfuscated MutableLiveData name: hands on to MutableLiveData.
package androidx.lifecycle;

public class n<T> extends MutableLiveData<T>
{
    /** Sets the value; main thread only. */
    public void a(T value)
    {
        setValue(value);
    }

    /** Posts the value to the main thread. */
    public void b(T value)
    {
        postValue(value);
    }

    public T a()
    {
        return getValue();
    }
}
