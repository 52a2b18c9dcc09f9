/*
 * Captures a full generic type at runtime. An anonymous subclass created through the protected
 * constructor has its type argument read from its generic superclass, while get() wraps a given
 * Type or Class. In both cases the type is canonicalized with Gson's internal helpers, and its raw
 * class and hash code are computed once. Equality compares the stored types, not the token
 * objects.
 */
package reflect.typetoken;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    final Type runtimeType;
    final Class<? super T> rawType;
    final int cachedHash;

    /**
     * Must be called from a subclass that supplies a type argument, for example new
     * TypeToken<List<String>>() {}.
     */
    protected TypeToken() {
        this.runtimeType = getSuperclassTypeParameter(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.runtimeType);
        this.cachedHash = this.runtimeType.hashCode();
    }

    // Reads the type argument that a subclass passes to TypeToken.
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A subclass written without a type argument has a plain Class as its superclass and is
        // rejected here.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        return $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final boolean equals(Object o) {
        return (o instanceof TypeToken) && $Gson$Types.equals(this.runtimeType, ((TypeToken) o).runtimeType);
    }

    public final int hashCode() {
        return this.cachedHash;
    }

    public final String toString() {
        return $Gson$Types.typeToString(this.runtimeType);
    }

    public static TypeToken<?> get(Type type) {
        return new TypeToken<Object>(type);
    }

    public static <T> TypeToken<T> get(Class<T> type) {
        return new TypeToken<T>(type);
    }

    /**
     * Rejects null, then canonicalizes the type so tokens built from equal types compare and hash
     * alike.
     */
    TypeToken(Type runtimeType) {
        $Gson$Preconditions.checkNotNull(runtimeType);
        this.runtimeType = $Gson$Types.canonicalize(runtimeType);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.runtimeType);
        this.cachedHash = this.runtimeType.hashCode();
    }

    public final Type getType() {
        return this.runtimeType;
    }
}
