package lifecycle.viewmodel

/**
 * Стратегия предоставления дополнительных данных для создания [androidx.lifecycle.ViewModel]
 *
 * При создании экземпляра [ViewModelFactory] вы указываете, как каждый из параметров
 * конструктора вашего ViewModel определяется внутри инициализирующей лямбды. Вы
 * используете предоставленный [ViewModelExtras] для извлечения экземпляров
 * зависимостей вашего ViewModel.
 */
public abstract class ViewModelExtras internal constructor() {
    /**
     * Single store for all subclasses. EmptyBase has no setter, so nothing is added to it through
     * this API.
     */
    private val map: MutableMap<ExtrasKey<*>, Any?> = mutableMapOf()

    /**
     * Internal so that MutableViewModelExtras can copy another instance's entries.
     */
    internal fun getData() = map

    /**
     * Получить значение по ключу [key]
     * @suppress
     */
    public abstract fun <T> get2(key: ExtrasKey<T>): T?

    public object EmptyBase : ViewModelExtras() {
        // Null for every key, the same as a missing entry.
        override fun <T> get2(key: ExtrasKey<T>): T? = null
    }

    /**
     * Ключ для хранения значения типа [T] в [ViewModelExtras]
     */
    public interface ExtrasKey<T>
}
