/*
 * Copies an object into a new instance of another type by reflection. convert builds the target
 * through createClass and copies each public field whose name also exists on the source. getField
 * and setField do the reads and writes, and setField calls convert again for list-valued fields.
 * When both objects are list types (direct superclass checked against ArrayList and BaseList),
 * convert also turns every source element into the target list's first type argument. Failures are
 * swallowed or printed, so callers can get a partly filled object or null.
 */
package core.api;

import core.api.basemodels.BaseList;
import core.helpers.CommonHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ClassConverter {

    /**
     * A class with no enclosing class is built with its no-arg constructor. An inner class gets a
     * fresh instance of its enclosing class, made through that class's no-arg constructor.
     */
    private <T> T createClass(Type typeClass) throws IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException {
        final Class cls = ((Class) typeClass);
        final Class clsProto = cls.getEnclosingClass();
        final Class clsSuper = cls.getSuperclass();

        Object result = null;
        try {
            // A static nested class also has an enclosing class but no constructor taking it, so
            // it reaches the NoSuchMethodException fallback below.
            if (clsProto == null) {
                Constructor<?> constructor = ((Class) typeClass).getDeclaredConstructor();
                constructor.setAccessible(true);
                result = constructor.newInstance();
            } else {
                Constructor<?> constructor = ((Class) typeClass).getDeclaredConstructor(clsProto);
                constructor.setAccessible(true);
                result = constructor.newInstance(new Object[]{clsProto.newInstance()});
            }
        } catch (NoSuchMethodException e) {
            // The fallback uses only public constructors and takes the one with the fewest
            // parameters; on a tie the earlier one in the array wins. With no public constructor
            // the result stays null.
            final Constructor<?>[] constructors = cls.getConstructors();
            if (constructors.length > 0){
                Constructor<?> constructor = constructors[0];
                // Найдем вариант с конструктором с минимальным количеством параметров
                for(Constructor<?> ctr: constructors){
                    if (ctr.getParameterTypes().length < constructor.getParameterTypes().length){
                        constructor = ctr;
                    }
                }
                final Class<?>[] types = constructor.getParameterTypes();
                final Object[] subArgList = new Object[types.length];
                // Сформируем список аргументов для дочерней реализации
                for (int j = 0; j < types.length; j++){
                    // Boolean and boolean get false, numeric primitives get 0 and char gets '\0'.
                    // Every other parameter gets null.
                    if (types[j] == Boolean.class || types[j] == boolean.class) subArgList[j] = false;
                    else if (types[j] == float.class || types[j] == double.class || types[j] == int.class || types[j] == long.class) subArgList[j] = 0;
                    else if (types[j] == short.class) subArgList[j] = (short) 0;
                    else if (types[j] == byte.class) subArgList[j] = (byte) 0;
                    else if (types[j] == char.class) subArgList[j] = '\0';
                    else subArgList[j] = null;
                }
                // Создадим экземпляр с подобранными аргументами
                result = constructor.newInstance(subArgList);
            }
        }

        return ((T) result);
    }

    /**
     * Returns the field's value. If the field's accessible flag is off, it is switched on for the
     * read and switched back off afterwards.
     */
    private  <TF> TF getField(Field field, Object object) throws IllegalAccessException {
        if (!field.isAccessible()){
            field.setAccessible(true);
            Object value = field.get(object);
            field.setAccessible(false);
            return (TF) value;
        }else{
            return (TF) field.get(object);
        }
    }

    /**
     * Public fields from getFields still report isAccessible() false, so they take the first
     * branch. That branch converts list values and restores the flag afterwards.
     */
    private void setField(Field field, Object object, Object value) throws IllegalAccessException {
        try {
            if (!field.isAccessible()) {
                field.setAccessible(true);

                // A list-typed value is not assigned directly. It is converted to the type of the
                // same-named public field on the target, so its elements get the target's element
                // type.
                if (value != null && CommonHelper.arrayContains(value.getClass().getSuperclass(), ArrayList.class, BaseList.class)) {
                    field.set(object, convert(value, object.getClass().getField(field.getName()).getType()));
                } else {
                    // A non-list value going into a list-typed field is replaced by a new empty
                    // instance of that field's type. Any other value is assigned as it is.
                    field.set(object, CommonHelper.arrayContains(field.getType().getSuperclass(), ArrayList.class, BaseList.class) ? createClass(field.getType()) : value);
                }
                field.setAccessible(false);
            } else {
                field.set(object, value);
            }
        }catch(Exception e){}
    }



    /**
     * Returns an instance of typeClass filled from prototype. Fields missing on either side are
     * left at whatever the target's constructor set.
     */
    public <T, U> U convert(T prototype, Type typeClass) {
        Object result = null;
        try {
            result = createClass(typeClass);

            // Инициализация полей
            for (Field field : result.getClass().getFields()) {
                try{
                    // getField throws NoSuchFieldException when the prototype has no public field
                    // of that name, and the catch below skips that field.
                    Field pField = prototype.getClass().getField(field.getName());
                    if (pField != null)
                        setField(field, result, getField(pField, prototype));
                } catch (Exception e) {
                    // просто ОК
                }
            }
            // Преобразование каждого элемента списков объектов
            if (CommonHelper.arrayContains(prototype.getClass().getSuperclass(), ArrayList.class, BaseList.class) && CommonHelper.arrayContains(result.getClass().getSuperclass(), ArrayList.class, BaseList.class)){
                // Element types come from each list class's generic superclass. For example, a
                // prototype extending BaseList<A> and a result extending BaseList<B> turn every A
                // into a new B.
                final Type[] pTypes = ((ParameterizedType) prototype.getClass().getGenericSuperclass()).getActualTypeArguments();
                final Type[] types = ((ParameterizedType) result.getClass().getGenericSuperclass()).getActualTypeArguments();
                // Проверяем, есть ли параметры у списков c дженериками (окрашенные такие, типа: "class BaseList<FoodDish>")
                if (pTypes.length <= 0 || types.length <= 0) return ((U) result);
                for(Object pEntity: ((ArrayList) prototype)){
                    Object entity = convert(pEntity, types[0]);
                    ((ArrayList) result).add(entity);
                }
            }
        } catch (Exception e){
            // Any exception is printed and the object built so far is returned. That object is
            // null if construction itself failed.
            e.printStackTrace();
        }

        return ((U) result);
    }
}
