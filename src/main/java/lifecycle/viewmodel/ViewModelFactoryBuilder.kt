package lifecycle.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * Дающий возможность создавать [ViewModel] с помощью [ViewModelFactory]
 *
 * Поддерживает создание ViewModel только с помощью расширения CreationExtras
 */
public class ViewModelFactoryBuilder {
    /**
     * Order is kept; the factory uses the last entry added for a class.
     */
    private val initializerList: MutableList<InitializerEntry<*>> = mutableListOf()

    /**
     * Добавить инициализатор для создания экземпляра [T]
     *
     * @param clazz Класс [ViewModel], который будет создан
     *
     * @param initializer Лямбда, создающая экземпляр [T].
     * Она предоставляется [CreationExtras], который содержит
     * доп. информацию.
     */
    public fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: CreationExtras.() -> T
    ) {
        // Adding the same class again does not replace the earlier entry. Both stay, and both run
        // on create.
        initializerList.add(
            InitializerEntry(
                clazz.java,
                initializer,
            )
        )
    }

    /**
     * Создать [ViewModelProvider.Factory] с помощью [initializerList]
     */
    public fun build(): ViewModelProvider.Factory = ViewModelFactory(*initializerList.toTypedArray())
}
