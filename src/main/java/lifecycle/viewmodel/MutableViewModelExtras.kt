package lifecycle.viewmodel

/**
 * Расширяемая реализация [ViewModelExtras].
 *
 * Пример использования:
 * ```Kotlin
 * object MyExtraKey : ViewModelExtras.ExtrasKey<String>
 *
 * val extras = MutableViewModelExtras()
 * extras[MyExtraKey] = "Заполняем новыми данными"
 * ```
 *
 * @constructor новый экземпляр, скопированный из initialExtras
 *
 * @param initialExtras изначальные данные, которые будут добавлены в новый экземпляр
 */
public class MutableViewModelExtras(
    initialExtras: ViewModelExtras = ViewModelExtras.EmptyBase,
) : ViewModelExtras() {

    init {
        // Copies the entries once; later additions to initialExtras are not seen here.
        getData().putAll(initialExtras.getData())
    }

    /**
     * Получить значение с ключом [key]
     * @suppress
     */
    override fun <T> get2(key: ExtrasKey<T>): T? = getData()[key] as T

    /**
     * Replaces any earlier value for the key. A stored null is read back the same as a missing
     * key.
     */
    public operator fun <T> set(key: ExtrasKey<T>, t: T) {
        getData()[key] = t
    }
}
