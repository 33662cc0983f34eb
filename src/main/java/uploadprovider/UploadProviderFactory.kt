package uploadprovider

typealias UploadProviderFactory = upload.UploadProviderFactory
