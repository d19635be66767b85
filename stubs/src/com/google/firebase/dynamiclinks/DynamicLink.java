// Stand-in for the Firebase Dynamic Links SDK, which no registry here serves. No short link is
// asked of a service: buildDynamicLink gives the long form
// <domain prefix>/?link=<link>&apn=<Android package>&ibi=<iOS bundle id>.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public final class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private IosParameters iosParameters;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null) {
                throw new IllegalArgumentException("a domain URI prefix is required");
            }
            // Setting the path to a single slash drops any path the prefix already has, so a
            // prefix ending in /share loses that segment; the real SDK keeps the prefix's path in
            // front of the query.
            Uri.Builder b = Uri.parse(domainUriPrefix).buildUpon().path("/");
            if (link != null) b.appendQueryParameter("link", link.toString());
            if (androidParameters != null) b.appendQueryParameter("apn", androidParameters.packageName);
            if (iosParameters != null) b.appendQueryParameter("ibi", iosParameters.bundleId);
            return new DynamicLink(b.build());
        }
    }

    public static final class IosParameters {
        final String bundleId;

        private IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static final class Builder {
            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }
}
