package com.google.android.gms;

import java.util.Collections;
import java.util.List;

public final class fD {

    public static final class b extends K<fD.b, fD.b.a> implements cI {
        private static volatile d9<fD.b> zzi;
        private static final String[] i;
        private static final fD.b zzh;
        private int zzc;
        private boolean zze;
        private boolean zzf;
        private int zzg;
        private String zzd = "";

        // Decodes the obfuscated string table, then registers the default instance.
        static {
            String[] decoded = new String[6];
            String encoded = "";
            int limit = 34;
            char chunkLength = '\u0016';
            int position = -1;
            int index = 0;
            outer: while (true) {
                int seed = 37;
                int start = position + 1;
                String chunk = encoded.substring(start, start + chunkLength);
                int stage = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    int length = chars.length;
                    int j = 0;
                    while (true) {
                        int key = 3;
                        if (length <= j) {
                            String text = new String(chars).intern();
                            int nextIndex = index + 1;
                            int next;
                            if (stage != 0) {
                                decoded[index] = text;
                                position = start + chunkLength;
                                if (position < limit) {
                                    chunkLength = encoded.charAt(position);
                                    index = nextIndex;
                                    continue outer;
                                }
                                limit = 7;
                                encoded = "";
                                index = nextIndex;
                                chunkLength = '\u0003';
                                next = -1;
                            } else {
                                decoded[index] = text;
                                next = start + chunkLength;
                                if (next >= limit) {
                                    i = decoded;
                                    zzh = new fD.b();
                                    K.a(fD.b.class, fD.b.zzh);
                                    break outer;
                                }
                                chunkLength = encoded.charAt(next);
                                index = nextIndex;
                            }
                            seed = 108;
                            start = next + 1;
                            chunk = encoded.substring(start, start + chunkLength);
                            stage = 0;
                            break;
                        }
                        char ch = chars[j];
                        int slot = j % 7;
                        if (slot != 0 && slot != 1) {
                            key = slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 48 : 30 : 87 : 102 : 43;
                        }
                        chars[j] = (char) (seed ^ key ^ ch);
                        j++;
                    }
                }
            }
        }

        @Override
        protected final Object a(int operation, Object argument, Object extra) {
            switch (dd.a[operation - 1]) {
                case 1:
                    return new fD.b();
                case 2:
                    return new fD.b.a();
                case 3:
                    {
                        Object[] objects = new Object[5];
                        String[] strings = fD.b.i;
                        objects[0] = strings[1];
                        objects[1] = strings[4];
                        objects[2] = strings[5];
                        objects[3] = strings[2];
                        objects[4] = strings[3];
                        String info = strings[0];
                        return a(zzh, info, objects);
                    }
                case 4:
                    return zzh;
                case 5:
                    {
                        d9 parser = fD.b.zzi;
                        if (parser == null) {
                            synchronized (fD.b.class) {
                                parser = fD.b.zzi;
                                if (parser == null) {
                                    parser = new K.f<>(zzh);
                                    fD.b.zzi = parser;
                                }
                            }
                        }
                        return parser;
                    }
                case 6:
                    return (byte) 1;
                case 7:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        private b() {
        }

        public final int e_4() {
            return zzg;
        }

        public final boolean h() {
            return zze;
        }

        private final void a(String value) {
            value.getClass();
            zzc |= 1;
            this.zzd = value;
        }

        public final boolean g_3() {
            return (zzc & 8) != 0;
        }

        public final boolean f_3() {
            return zzf;
        }

        public final String b_5() {
            return zzd;
        }

        public static final class a extends K.c<fD.b, fD.b.a> implements cI {
            public final fD.b.a a(String value) {
                if (b_2) {
                    c_3();
                    b_2 = false;
                }
                ((fD.b) a_2).a(value);
                return this;
            }

            public final String a_7() {
                return ((fD.b) a_2).b_5();
            }

            public final boolean d() {
                return ((fD.b) a_2).f_3();
            }

            public final boolean e() {
                return ((fD.b) a_2).g_3();
            }

            public final int c_4() {
                return ((fD.b) a_2).e_4();
            }

            public final boolean b_4() {
                return ((fD.b) a_2).h();
            }

            private a() {
                super(fD.b.zzh);
            }
        }
    }

    public static final class a extends K<fD.a, fD.a.b> implements cI {
        private static volatile d9<fD.a> zzg;
        private static final String[] i;
        private static final fD.a zzf;
        private int zzc;
        private String zzd = "";
        private String zze = "";

        // Decodes the obfuscated string table, then registers the default instance.
        static {
            String[] decoded = new String[4];
            int limit = 7;
            String encoded = "";
            char chunkLength = '\u0003';
            int position = -1;
            int index = 0;
            outer: while (true) {
                int seed = 63;
                int start = position + 1;
                String chunk = encoded.substring(start, start + chunkLength);
                int stage = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    int length = chars.length;
                    for (int j = 0; length > j; j++) {
                        char ch = chars[j];
                        int slot = j % 7;
                        chars[j] = (char) (ch ^ ((slot != 0
                                ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 105 : 18 : 59 : 37 : 36 : 101 : 76)
                                ^ seed));
                    }
                    String text = new String(chars).intern();
                    int nextIndex = index + 1;
                    int next;
                    if (stage != 0) {
                        decoded[index] = text;
                        position = start + chunkLength;
                        if (position < limit) {
                            chunkLength = encoded.charAt(position);
                            index = nextIndex;
                            break;
                        }
                        limit = 20;
                        chunkLength = '\u0010';
                        encoded = "";
                        index = nextIndex;
                        next = -1;
                    } else {
                        decoded[index] = text;
                        next = start + chunkLength;
                        if (next >= limit) {
                            i = decoded;
                            zzf = new fD.a();
                            K.a(fD.a.class, fD.a.zzf);
                            break outer;
                        }
                        chunkLength = encoded.charAt(next);
                        index = nextIndex;
                    }
                    seed = 31;
                    start = next + 1;
                    chunk = encoded.substring(start, start + chunkLength);
                    stage = 0;
                }
            }
        }

        @Override
        protected final Object a(int operation, Object argument, Object extra) {
            switch (dd.a[operation - 1]) {
                case 1:
                    return new fD.a();
                case 2:
                    return new fD.a.b();
                case 3:
                    {
                        Object[] objects = new Object[3];
                        String[] strings = fD.a.i;
                        objects[0] = strings[3];
                        objects[1] = strings[1];
                        objects[2] = strings[0];
                        String info = strings[2];
                        return a(zzf, info, objects);
                    }
                case 4:
                    return zzf;
                case 5:
                    {
                        d9 parser = fD.a.zzg;
                        if (parser == null) {
                            synchronized (fD.a.class) {
                                parser = fD.a.zzg;
                                if (parser == null) {
                                    parser = new K.f<>(zzf);
                                    fD.a.zzg = parser;
                                }
                            }
                        }
                        return parser;
                    }
                case 6:
                    return (byte) 1;
                case 7:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        private a() {
        }

        public final String b_5() {
            return zze;
        }

        public final String a_5() {
            return zzd;
        }

        public static final class b extends K.c<fD.a, fD.a.b> implements cI {
            private b() {
                super(fD.a.zzf);
            }
        }
    }

    public static final class c extends K<fD.c, fD.c.a> implements cI {
        private static volatile d9<fD.c> zzn;
        private static final String[] i;
        private static final fD.c zzm;
        private int zzc;
        private long zzd;
        private int zzf;
        private boolean zzk;
        private String zze = "";
        private bX<fD.a> zzg = a_4();
        private bX<fD.b> zzh = a_4();
        private bX<fE.d> zzi = a_4();
        private String zzj = "";
        private bX<e5.b> zzl = a_4();

        // Decodes the obfuscated string table, then registers the default instance.
        static {
            String[] decoded = new String[11];
            String encoded = "";
            int limit = 65;
            char chunkLength = '\u0003';
            int position = -1;
            int index = 0;
            outer: while (true) {
                int seed = 40;
                int start = position + 1;
                String chunk = encoded.substring(start, start + chunkLength);
                int stage = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    int length = chars.length;
                    for (int j = 0; length > j; j++) {
                        char ch = chars[j];
                        int slot = j % 7;
                        chars[j] = (char) ((slot != 0
                                ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 21 : 50 : 88 : 120 : 35 : 84 : 58)
                                ^ seed ^ ch);
                    }
                    String text = new String(chars).intern();
                    int nextIndex = index + 1;
                    int next;
                    if (stage != 0) {
                        decoded[index] = text;
                        position = start + chunkLength;
                        if (position < limit) {
                            chunkLength = encoded.charAt(position);
                            index = nextIndex;
                            break;
                        }
                        limit = 7;
                        encoded = "";
                        chunkLength = '\u0003';
                        index = nextIndex;
                        next = -1;
                    } else {
                        decoded[index] = text;
                        next = start + chunkLength;
                        if (next >= limit) {
                            i = decoded;
                            zzm = new fD.c();
                            K.a(fD.c.class, fD.c.zzm);
                            break outer;
                        }
                        chunkLength = encoded.charAt(next);
                        index = nextIndex;
                    }
                    seed = 27;
                    start = next + 1;
                    chunk = encoded.substring(start, start + chunkLength);
                    stage = 0;
                }
            }
        }

        @Override
        protected final Object a(int operation, Object argument, Object extra) {
            switch (dd.a[operation - 1]) {
                case 1:
                    return new fD.c();
                case 2:
                    return new fD.c.a();
                case 3:
                    {
                        Object[] objects = new Object[14];
                        String[] strings = fD.c.i;
                        objects[0] = strings[8];
                        objects[1] = strings[10];
                        objects[2] = strings[1];
                        objects[3] = strings[9];
                        objects[4] = strings[6];
                        objects[5] = fD.a.class;
                        objects[6] = strings[4];
                        objects[7] = fD.b.class;
                        objects[8] = strings[3];
                        objects[9] = fE.d.class;
                        objects[10] = strings[0];
                        objects[11] = strings[5];
                        objects[12] = strings[2];
                        objects[13] = e5.b.class;
                        String info = strings[7];
                        return a(zzm, info, objects);
                    }
                case 4:
                    return zzm;
                case 5:
                    {
                        d9 parser = fD.c.zzn;
                        if (parser == null) {
                            synchronized (fD.c.class) {
                                parser = fD.c.zzn;
                                if (parser == null) {
                                    parser = new K.f<>(zzm);
                                    fD.c.zzn = parser;
                                }
                            }
                        }
                        return parser;
                    }
                case 6:
                    return (byte) 1;
                case 7:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public final long k() {
            return zzd;
        }

        public final int j() {
            return zzh.size();
        }

        public final boolean i() {
            return (zzc & 1) != 0;
        }

        public static fD.c.a h() {
            return (fD.c.a) zzm.g();
        }

        private c() {
        }

        private final void a(int index, fD.b value) {
            value.getClass();
            bX<fD.b> list = this.zzh;
            if (!list.b()) {
                this.zzh = K.a(list);
            }
            this.zzh.set(index, value);
        }

        public final fD.b a_5(int index) {
            return zzh.get(index);
        }

        public final boolean f_3() {
            return zzk;
        }

        public final boolean d_5() {
            return (zzc & 2) != 0;
        }

        public final List<fD.a> l() {
            return zzg;
        }

        private final void g_3() {
            zzi = a_4();
        }

        public final String e_4() {
            return zze;
        }

        public final List<fE.d> m() {
            return zzi;
        }

        public static fD.c a_6() {
            return zzm;
        }

        public static final class a extends K.c<fD.c, fD.c.a> implements cI {
            public final fD.c.a a(int index, fD.b.a builder) {
                if (b_2) {
                    c_3();
                    b_2 = false;
                }
                ((fD.c) a_2).a(index, (fD.b) (K) builder.b());
                return this;
            }

            public final List<fE.d> a_7() {
                return Collections.unmodifiableList(((fD.c) a_2).m());
            }

            public final fD.b a(int index) {
                return ((fD.c) a_2).a_5(index);
            }

            public final fD.c.a b_4() {
                if (b_2) {
                    c_3();
                    b_2 = false;
                }
                ((fD.c) a_2).g_3();
                return this;
            }

            private a() {
                super(fD.c.zzm);
            }

            public final int c_4() {
                return ((fD.c) a_2).j();
            }
        }
    }
}
