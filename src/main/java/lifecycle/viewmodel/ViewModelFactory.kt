package lifecycle.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Применение [ViewModelProvider.Factory] с указанными лямбдами [InitializerEntry]
 *
 * @param initializers [Array] из лямбд, которые будут
 * использоваться для создания экземпляров [ViewModel]
 */
public class ViewModelFactory internal constructor(vararg initializers: InitializerEntry<*>) :
    ViewModelProvider.Factory {
    private val initializers: Array<out InitializerEntry<*>>

    init {
        this.initializers = initializers
    }

    /**
     * Every matching initializer is invoked, even though only the last result is kept.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: T? = null
        // Используется результат последнего подходящего инициализатора
        for (entry in initializers) {
            if (entry.modelClass == modelClass) {
                viewModel = entry.initializer.invoke(extras) as? T
            }
        }
        // Matching uses exact class equality, so subclasses and superclasses never match.
        return viewModel ?: throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}"
        )
    }
}
